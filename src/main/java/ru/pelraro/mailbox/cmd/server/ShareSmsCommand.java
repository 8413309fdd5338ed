/*
 * Posts the login, the selected contacts' connect data joined by commas as phones, and the share
 * text to the share sms path, returning the raw response body as OK data. Params joins the values
 * when it is built and does not keep the list.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.contact.Contact;

/**
 * Asks the server to send the account's invitation with the text to the contacts' phone numbers.
 */
@UrlPath(segments = {"api", "v1", "share", "sms"})
public class ShareSmsCommand extends NetworkCommand<ShareSmsCommand.Params, CommandStatus<?>> {

    public ShareSmsCommand(Context context, Params params) {
        super(params, new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) {
        return new CommandStatus.OK<>(response.getBody());
    }

    public static class Params {
        @Param(method = HttpMethod.POST, name = "login")
        private final String login;
        @Param(method = HttpMethod.POST, name = "phones")
        private final String phones;
        @Param(method = HttpMethod.POST, name = "text")
        private final String text;

        /**
         * A null selection throws NullPointerException in the loop.
         */
        public Params(String login, List<Contact> selection, String shareText) {
            this.login = login;
            List<String> to = new ArrayList<>();
            for (Contact contact : selection) {
                to.add(contact.getConnectData());
            }
            // Entries keep their order and duplicates, so "111", "222" give "111,222"; an empty
            // selection gives an empty string.
            phones = TextUtils.join(",", to);
            text = shareText;
        }
    }
}
