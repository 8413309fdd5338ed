/*
 * Posts the login and folder id to the folders/clear path of the mail API, and on a 200 answer
 * reports OK with the folder id it was given. Any other answer becomes an ERROR or NOT_MODIFIED
 * status in NetworkCommand, not here.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

/**
 * Deletes all messages of a folder of the account on the server.
 */
@UrlPath(segments = {"api", "v1", "folders", "clear"})
public class ClearFolderCommand extends NetworkCommand<ClearFolderCommand.Params, CommandStatus<?>> {

    public ClearFolderCommand(Context context, String login, long folderId) {
        super(new Params(login, folderId), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        // The answer body is not read; the data is the id taken from the params.
        return new CommandStatus.OK<>(getParams().folderId);
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "folder")
        private final long folderId;

        Params(String login, long folderId) {
            this.login = login;
            this.folderId = folderId;
        }
    }
}
