package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

/**
 * Changes messages of the account on the server: marks them ("mark", with a MarkOperation), moves
 * them to a folder ("move", with the folder id), deletes them ("remove") or unsubscribes from
 * their mailing list ("unsubscribe").
 */
@UrlPath(segments = {"api", "v1", "messages", "edit"})
public class EditMessagesRequest extends NetworkCommand<EditMessagesRequest.Params, CommandStatus<?>> {

    public EditMessagesRequest(Context context, String login, String[] ids, String action, String value) {
        super(new Params(login, TextUtils.join(",", ids), action, value), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        return new CommandStatus.OK<>(response.getBody());
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "ids")
        private final String ids;
        @Param(method = HttpMethod.POST, name = "action")
        private final String action;
        @Param(method = HttpMethod.POST, name = "value")
        private final String value;

        Params(String login, String ids, String action, String value) {
            this.login = login;
            this.ids = ids;
            this.action = action;
            this.value = value;
        }
    }
}
