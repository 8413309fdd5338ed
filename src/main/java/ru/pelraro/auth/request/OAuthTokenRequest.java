/*
 * Builds the token exchange from the Bundle of OAuth settings: the settings and the code become
 * POST parameters, while the scheme and host are taken from the token URL in that same Bundle. The
 * request path comes from the UrlPath annotation, and the answer handler keeps only the access
 * token.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.CommandConfig;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;

/**
 * Exchanges the code of a browser sign-in for the provider's access token at the host of the
 * oauth2_token_url of the sign-in's OAuth parameters (its token endpoint); an OK answer
 * {"access_token": ...} gives an OK status with the token.
 */
@UrlPath(segments = {"token"})
public class OAuthTokenRequest extends NetworkCommand<OAuthTokenRequest.Params, CommandStatus<?>> {

    public OAuthTokenRequest(final Context context, Bundle oauth, String code) {
        super(new Params(oauth, code), new CommandConfig() {
            // Parsed once when the request is created, so all three getters read the same URL.
            private final Uri url = Uri.parse(oauth.getString("oauth2_token_url"));

            @Override
            public String getScheme() {
                return url.getScheme();
            }

            @Override
            public String getHost() {
                // The encoded authority keeps any port, so a token URL with host h and port 8443
                // gives h:8443 as the host.
                return url.getEncodedAuthority();
            }

            @Override
            public String getUserAgent() {
                // The app's package name serves as the user agent.
                return context.getPackageName();
            }
        });
    }

    @Override
    protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // Only access_token is read and every other field of the answer is dropped; an answer
            // without that key fails with PostExecuteException.
            return new CommandStatus.OK<>(new JSONObject(response.getBody()).getString("access_token"));
        } catch (JSONException e) {
            throw new PostExecuteException("Bad token answer: " + response, e);
        }
    }

    static class Params {
        @Param(method = HttpMethod.POST, name = "code")
        private final String code;
        @Param(method = HttpMethod.POST, name = "client_id")
        private final String clientId;
        @Param(method = HttpMethod.POST, name = "client_secret")
        private final String clientSecret;
        @Param(method = HttpMethod.POST, name = "redirect_uri")
        private final String redirectUri;
        @Param(method = HttpMethod.POST, name = "grant_type")
        private final String grantType = "authorization_code";

        Params(Bundle oauth, String code) {
            this.code = code;
            // Bundle.getString gives null for a missing key, so a sign-in Bundle without these
            // entries yields null parameters.
            clientId = oauth.getString("oauth2_client_id");
            clientSecret = oauth.getString("oauth2_secret_id");
            redirectUri = oauth.getString("oauth2_redirect_uri");
        }
    }
}
