/*
 * Wraps a network command that authenticates with a login and a phone token against the
 * cgi-bin/auth path. Params supplies three GET parameters through @Param annotations: Login,
 * PhoneToken and a fixed simple=1. The response is turned into a result by getOkResult, reached
 * through onPostExecuteRequest and parseResult.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.server.CommandConfig;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;

public class AuthPhoneToken extends AuthRequestBase<AuthPhoneToken.AuthPhoneTokenCommand> {

    public AuthPhoneToken(Context context, CommandConfig config, String login, String phoneToken) {
        super(context, new AuthPhoneTokenCommand(context, config, login, phoneToken));
    }

    @UrlPath(segments = {"cgi-bin", "auth"})
    public static class AuthPhoneTokenCommand extends AuthorizeRequestCommand {

        // Delegates to parseResult so a subclass can change response handling by overriding that
        // one method.
        @Override
        @NonNull
        protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
            return parseResult(response);
        }

        public AuthPhoneTokenCommand(Context context, CommandConfig config, String login, String phoneToken) {
            super(context, new Params(login, phoneToken), config);
        }

        @NonNull
        protected AuthorizeRequestCommand.Result parseResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
            return getOkResult(response);
        }

        public static class Params {

            @Param(method = HttpMethod.GET, name = "simple")
            @Keep
            final private static int SIMPLE = 1;

            @Param(method = HttpMethod.GET, name = "Login")
            private final String login;

            @Param(method = HttpMethod.GET, name = "PhoneToken")
            private final String phoneToken;

            /**
             * Values are stored as given, with no checks, and are sent as the Login and PhoneToken
             * query parameters.
             */
            public Params(String login, String phoneToken) {
                this.login = login;
                this.phoneToken = phoneToken;
            }
        }

    }
}
