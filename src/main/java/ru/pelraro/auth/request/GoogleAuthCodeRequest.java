package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.OAuthParams;
import ru.pelraro.mailbox.cmd.server.GoauthCommand;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;

/**
 * Asks the mail API's goauth method for the Google token of the user with this uid, for the
 * application's client; the request is signed with the app's HMAC id and secret.
 */
@UrlPath(segments = {"api", "v1", "goauth"})
public class GoogleAuthCodeRequest extends OAuthCodeRequestBase {

    public GoogleAuthCodeRequest(Context context, GoauthCommand goauth, OAuthParams appParams, String uid,
                                 OAuthParams strategyParams) {
        super(new Params(goauth, uid, appParams.getClientId(), strategyParams.getClientId()), goauth);
    }

    public static class Params {
        @Param(method = HttpMethod.POST, name = "uid")
        private final String uid;

        @Param(method = HttpMethod.POST, name = "client_id")
        private final String clientId;

        @Param(method = HttpMethod.POST, name = "google_client_id")
        private final String googleClientId;

        @Param(method = HttpMethod.POST, name = "app_id")
        private final String appId;

        @Param(method = HttpMethod.POST, name = "sig")
        private final String sig;

        public Params(GoauthCommand goauth, String uid, String clientId, String googleClientId) {
            this.uid = uid;
            this.clientId = clientId;
            this.googleClientId = googleClientId;
            appId = goauth.getAppId();
            sig = goauth.sign(uid, clientId, googleClientId);
        }
    }
}
