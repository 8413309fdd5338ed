package ru.pelraro.auth.request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.CommandConfig;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;

/**
 * Asks the mail API for a provider's OAuth token; an OK answer {"token": ...} gives an OK status
 * with the token.
 */
public abstract class OAuthCodeRequestBase extends NetworkCommand<Object, Object> {

    protected OAuthCodeRequestBase(Object params, CommandConfig config) {
        super(params, config);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            return new CommandStatus.OK<>(new JSONObject(response.getBody()).getString("token"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException("Bad token answer: " + response, e);
        }
    }
}
