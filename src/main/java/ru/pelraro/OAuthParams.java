/*
 * Holds one OAuth client's settings as six strings that are fixed at construction and read back
 * through getters. DefaultOauthParamsProvider builds one for Google accounts and returns null for
 * any other account type.
 */
package ru.pelraro;

/**
 * The settings of an OAuth client at a provider.
 */
public class OAuthParams {
    private final String mClientId;
    private final String mSecretId;
    /**
     * For the built-in Google client, this is the app's package name followed by
     * ":/oauth2redirect".
     */
    private final String mRedirectUri;
    private final String mAuthUrl;
    private final String mTokenUrl;
    private final String mScope;

    /**
     * No argument is checked, so any of them may be null, and the matching getter then returns
     * null.
     */
    public OAuthParams(String clientId, String secretId, String redirectUri, String authUrl, String tokenUrl,
                       String scope) {
        mClientId = clientId;
        mSecretId = secretId;
        mRedirectUri = redirectUri;
        mAuthUrl = authUrl;
        mTokenUrl = tokenUrl;
        mScope = scope;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getSecretId() {
        return mSecretId;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public String getAuthUrl() {
        return mAuthUrl;
    }

    public String getTokenUrl() {
        return mTokenUrl;
    }

    public String getScope() {
        return mScope;
    }
}
