/*
 * Wraps an OAuth login command in AuthRequestBase so the sign-in runs and reports a status. The
 * inner command posts the login, the client id of the given OAuth parameters and the provider's
 * access token to the cgi-bin/auth path. The server is the one configured under new_mail_api,
 * falling back to the default scheme and host from resources. The answer is parsed with
 * getOkResult.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.OAuthParams;
import ru.pelraro.mailbox.cmd.server.CommandConfig;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;

/**
 * Signs the login in at the mail API with a provider's OAuth access token.
 */
public class OAuthLoginCode extends AuthRequestBase<OAuthLoginCode.OAuthLoginCodeCommand> {

    public OAuthLoginCode(Context context, String login, OAuthParams params, String token) {
        super(context, new OAuthLoginCodeCommand(context, new MailApiConfig(context, "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host), login, params, token));
    }

    @UrlPath(segments = {"cgi-bin", "auth"})
    public static class OAuthLoginCodeCommand extends AuthorizeRequestCommand {

        public OAuthLoginCodeCommand(Context context, CommandConfig config, String login, OAuthParams params,
                                     String token) {
            // Only the client id is taken from the OAuth parameters; nothing else in them is sent.
            super(context, new Params(login, params.getClientId(), token), config);
        }

        @Override
        protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
            // Delegates to getOkResult, so an answer without both login and session fails with
            // PostExecuteException.
            return getOkResult(response);
        }

        public static class Params {
            /**
             * The names are the POST form names exactly as sent, letter case included: Login,
             * client_id and OAuthToken.
             */
            @Param(method = HttpMethod.POST, name = "Login")
            private final String login;

            @Param(method = HttpMethod.POST, name = "client_id")
            private final String clientId;

            @Param(method = HttpMethod.POST, name = "OAuthToken")
            private final String token;

            public Params(String login, String clientId, String token) {
                this.login = login;
                this.clientId = clientId;
                this.token = token;
            }
        }
    }
}
