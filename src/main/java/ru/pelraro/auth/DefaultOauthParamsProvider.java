package ru.pelraro.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pelraro.OAuthParams;

/**
 * The app's built-in OAuth clients: Google's for Google accounts, at the auth and token URLs of the
 * preferences google_auth_url and google_token_url, Google's own when unset; null for any other type.
 */
public class DefaultOauthParamsProvider implements OauthParamsProvider {
    static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    @Override
    public OAuthParams getOauthParams(String accountType, Context context) {
        if (!GOOGLE_ACCOUNT_TYPE.equals(accountType)) {
            return null;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new OAuthParams("100000000001-mailclient.apps.googleusercontent.com", "mail-client-secret",
                context.getPackageName() + ":/oauth2redirect",
                preferences.getString("google_auth_url", "https://accounts.google.com/o/oauth2/auth"),
                preferences.getString("google_token_url", "https://oauth2.googleapis.com/token"), "https://mail.google.com/");
    }
}
