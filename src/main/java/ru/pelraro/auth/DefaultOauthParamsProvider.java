package ru.pelraro.auth;

import android.content.Context;

import ru.pelraro.OAuthParams;

/**
 * The app's built-in OAuth clients: Google's for Google accounts; null for any other type.
 */
public class DefaultOauthParamsProvider implements OauthParamsProvider {
    static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    @Override
    public OAuthParams getOauthParams(String accountType, Context context) {
        if (!GOOGLE_ACCOUNT_TYPE.equals(accountType)) {
            return null;
        }
        return new OAuthParams("100000000001-mailclient.apps.googleusercontent.com", "mail-client-secret",
                context.getPackageName() + ":/oauth2redirect", "https://accounts.google.com/o/oauth2/auth",
                "https://oauth2.googleapis.com/token", "https://mail.google.com/");
    }
}
