/*
 * Requests suggested replies for one message and turns the JSON answer into a list of strings.
 * Params sends the login and message id as GET parameters, unlike the POST commands beside it.
 * onPostExecuteRequest turns any JSON parse failure into a PostExecuteException.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server for short replies to a message. On OK the data is the list of replies.
 */
@UrlPath(segments = {"api", "v1", "messages", "smartreply"})
public class SmartReplyRequest extends NetworkCommand<SmartReplyRequest.Params, CommandStatus<?>> {

    public SmartReplyRequest(Context context, Params params) {
        super(params, new MailApiConfig(context, "new_mail_api", R.string.new_mail_api_defualt_scheme,
                R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // This throws JSONException when the body is not a JSON object or has no "replies"
            // array; the catch below turns that into PostExecuteException.
            JSONArray json = new JSONObject(response.getBody()).getJSONArray("replies");
            List<String> replies = new ArrayList<>();
            // The list keeps the server's order; an empty array yields an OK carrying an empty
            // list.
            for (int i = 0; i < json.length(); i++) {
                replies.add(json.getString(i));
            }
            return new CommandStatus.OK<>(replies);
        } catch (JSONException e) {
            throw new PostExecuteException("Malformed smart replies", e);
        }
    }

    public static class Params {
        @Param(method = HttpMethod.GET, name = "login")
        private final String login;
        @Param(method = HttpMethod.GET, name = "id")
        private final String id;

        public Params(MailboxContext mailboxContext, String messageId) {
            // The context must have a profile, otherwise this throws NullPointerException.
            login = mailboxContext.getProfile().getLogin();
            id = messageId;
        }
    }
}
