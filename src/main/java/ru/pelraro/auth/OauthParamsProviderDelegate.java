/*
 * Returns whatever the provider given at construction returns for the same account type and
 * context, adding nothing of its own.
 */
package ru.pelraro.auth;

import android.content.Context;

import ru.pelraro.OAuthParams;

/**
 * Hands every request on to the provider it wraps.
 */
public class OauthParamsProviderDelegate implements OauthParamsProvider {
    /**
     * Set once in the constructor and receives every call.
     */
    private final OauthParamsProvider delegate;

    public OauthParamsProviderDelegate(OauthParamsProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public OAuthParams getOauthParams(String accountType, Context context) {
        return delegate.getOauthParams(accountType, context);
    }
}
