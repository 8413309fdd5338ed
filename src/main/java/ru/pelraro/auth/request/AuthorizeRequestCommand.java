/*
 * Base for sign-in network commands: subclasses pass their request parameters and server config
 * up, and call getOkResult from their answer handling to turn the JSON body into a Result that
 * holds login and session.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.CommandConfig;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;

/**
 * A sign-in request at the mail API, whose OK answer is {"login": ..., "session": ...}.
 */
public abstract class AuthorizeRequestCommand extends NetworkCommand<Object, Object> {

    public AuthorizeRequestCommand(Context context, Object params, CommandConfig config) {
        super(params, config);
    }

    /**
     * Both keys are required, so a body missing either, or one that is not JSON at all, fails with
     * PostExecuteException. Example: {"login":"u","session":"s1"} gives a Result whose data is s1
     * and whose getLogin is u.
     */
    protected Result getOkResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject answer = new JSONObject(response.getBody());
            return new Result(answer.getString("login"), answer.getString("session"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException("Bad auth answer: " + response, e);
        }
    }

    /**
     * A signed-in user: the login and its session token as the data.
     */
    public static class Result extends CommandStatus.OK<String> {
        private final String login;

        public Result(String login, String session) {
            // The session becomes the OK status's data, so code reading the status data gets the
            // session token, not the login.
            super(session);
            this.login = login;
        }

        public String getLogin() {
            return login;
        }
    }
}
