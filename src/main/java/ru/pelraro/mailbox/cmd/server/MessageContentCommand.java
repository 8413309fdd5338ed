/*
 * GETs one message by login and id from the messages/content path and returns the answer as a
 * parsed JSONObject without reading any of its fields. A 200 answer whose body is not a JSON
 * object becomes an ERROR status through PostExecuteException.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import com.my.mail.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the content of one message of the account. On OK the data is the message's JSON.
 */
@UrlPath(segments = {"api", "v1", "messages", "content"})
public class MessageContentCommand extends NetworkCommand<MessageContentCommand.Params, CommandStatus<?>> {

    public MessageContentCommand(Context context, String login, String messageId) {
        super(new Params(login, messageId), new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            return new CommandStatus.OK<>(new JSONObject(response.getBody()));
        } catch (JSONException e) {
            throw new PostExecuteException("Malformed message content", e);
        }
    }

    static class Params {
        @Param(method = HttpMethod.GET, name = "login")
        private final String login;
        /**
         * Both params are GET, so they travel URL-encoded in the query string and the request
         * stays a GET with no body.
         */
        @Param(method = HttpMethod.GET, name = "id")
        private final String id;

        Params(String login, String id) {
            this.login = login;
            this.id = id;
        }
    }
}
