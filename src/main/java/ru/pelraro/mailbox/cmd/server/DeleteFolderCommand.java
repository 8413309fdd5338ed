package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

/**
 * Deletes a folder of the account, with its messages, on the server.
 */
@UrlPath(segments = {"api", "v1", "folders", "delete"})
public class DeleteFolderCommand extends NetworkCommand<DeleteFolderCommand.Params, CommandStatus<?>> {

    public DeleteFolderCommand(Context context, String login, long folderId) {
        super(new Params(login, folderId), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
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
