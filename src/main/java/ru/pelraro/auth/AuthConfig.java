package ru.pelraro.auth;

/**
 * The process-wide sign-in settings, installed at start by AuthInitializer: the OAuth parameter
 * provider the sign-in strategies use and the sign-in settings provider.
 */
public class AuthConfig {
    private static volatile OauthParamsProvider oauthParamsProvider;
    private static volatile AuthConfigProvider configProvider;

    public static void init(OauthParamsProvider paramsProvider, AuthConfigProvider authConfigProvider) {
        oauthParamsProvider = paramsProvider;
        configProvider = authConfigProvider;
    }

    public static OauthParamsProvider getOauthParamsProvider() {
        return oauthParamsProvider;
    }
}
