/*
 * Google form of the two-step strategy, building the first-step code request from a goauth command
 * and the uid. It passes two separate OAuth param sets for the same account type: one from the
 * application's provider, one from this strategy's own provider.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.auth.request.GoogleAuthCodeRequest;
import ru.pelraro.auth.request.OAuthCodeRequestBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "GoogleO2AuthStrategy")
public class GoogleO2AuthStrategy extends ExternalO2AuthStrategy {
    private static final Log log = Log.getLog(GoogleO2AuthStrategy.class);

    public GoogleO2AuthStrategy(OauthParamsProvider provider) {
        super(provider);
    }

    @Override
    OAuthCodeRequestBase createRequest(Context context, AccountRequest request, String uid, AuthApplication app, Bundle extra) {
        return new GoogleAuthCodeRequest(context, createGoauthCommand(context), app.getOauthParamsProvider().getOauthParams(request.accountType, context), uid, getProvider().getOauthParams(request.accountType, context));
    }
}
