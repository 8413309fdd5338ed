/*
 * POSTs login, folder id and password to the folders/login path and, on a 200 answer, reports OK
 * with the folder id it sent; the answer body is not read.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

/**
 * Opens a protected folder of the account with its password; OK when the server took it.
 */
@UrlPath(segments = {"api", "v1", "folders", "login"})
public class FolderLoginCommand extends NetworkCommand<FolderLoginCommand.Params, CommandStatus<?>> {

    public FolderLoginCommand(Context context, String login, long folderId, String password) {
        super(new Params(login, folderId, password), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        return new CommandStatus.OK<>(getParams().folder);
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "folder")
        private final Long folder;
        @Param(method = HttpMethod.POST, name = "password")
        private final String password;

        Params(String login, long folder, String password) {
            this.login = login;
            this.folder = folder;
            this.password = password;
        }
    }
}
