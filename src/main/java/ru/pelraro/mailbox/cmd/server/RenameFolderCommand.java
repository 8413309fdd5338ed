/*
 * POSTs login, folder id and new name to the folders/rename path and, on a 200 answer, reports OK
 * with the name it sent.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

/**
 * Renames a folder of the account on the server.
 */
@UrlPath(segments = {"api", "v1", "folders", "rename"})
public class RenameFolderCommand extends NetworkCommand<RenameFolderCommand.Params, CommandStatus<?>> {

    public RenameFolderCommand(Context context, String login, long folderId, String name) {
        super(new Params(login, folderId, name), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        // The data is the requested name, not anything from the answer body, which is not read;
        // callers get back exactly what they passed in.
        return new CommandStatus.OK<>(getParams().name);
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "folder")
        private final long folderId;
        @Param(method = HttpMethod.POST, name = "name")
        private final String name;

        Params(String login, long folderId, String name) {
            this.login = login;
            this.folderId = folderId;
            this.name = name;
        }
    }
}
