package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.Attach;

/**
 * Uploads one part of a message of the account (an attachment the mail being written forwards) to
 * the server's uploads, the server copying it from the message. On OK the data is the upload's id,
 * which the mail is sent with.
 */
@UrlPath(segments = {"api", "v1", "messages", "upload"})
public class UploadAttachCommand extends NetworkCommand<UploadAttachCommand.Params, CommandStatus<?>> {

    public UploadAttachCommand(Context context, String login, String messageId, Attach attach) {
        super(new Params(login, messageId, attach.getPartId()), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            return new CommandStatus.OK<>(new JSONObject(response.getBody()).getString("id"));
        } catch (JSONException e) {
            throw new PostExecuteException("Malformed upload", e);
        }
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "id")
        private final String id;
        @Param(method = HttpMethod.POST, name = "part")
        private final String part;

        Params(String login, String id, String part) {
            this.login = login;
            this.id = id;
            this.part = part;
        }
    }
}
