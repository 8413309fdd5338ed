package ru.pelraro.auth;

import android.content.Context;

import ru.pelraro.OAuthParams;

/**
 * Gives the OAuth client settings for a provider's account type.
 */
public interface OauthParamsProvider {
    OAuthParams getOauthParams(String accountType, Context context);
}
