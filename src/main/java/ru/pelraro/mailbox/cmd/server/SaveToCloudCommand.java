/*
 * POSTs login, message id and the comma-joined part ids to the cloud/save path and, on a 200
 * answer, reports OK with that joined string; the answer body is not read.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.List;

/**
 * Saves attachments of a message (by part id) into the account's cloud on the server. OK when all
 * are saved.
 */
@UrlPath(segments = {"api", "v1", "cloud", "save"})
public class SaveToCloudCommand extends NetworkCommand<SaveToCloudCommand.Params, CommandStatus<?>> {

    public SaveToCloudCommand(Context context, String login, String messageId, List<String> partIds) {
        // Part ids are joined with commas in list order, e.g. ["1", "2.1"] gives "1,2.1".
        super(new Params(login, messageId, TextUtils.join(",", partIds)), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        // The data is the joined string, not the list passed in.
        return new CommandStatus.OK<>(getParams().parts);
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "id")
        private final String id;
        @Param(method = HttpMethod.POST, name = "parts")
        private final String parts;

        Params(String login, String id, String parts) {
            this.login = login;
            this.id = id;
            this.parts = parts;
        }
    }
}
