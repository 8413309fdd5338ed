package ru.pelraro.auth;

/**
 * The OAuth client application a sign-in is for, with the provider of its OAuth parameters.
 */
public interface AuthApplication {
    OauthParamsProvider getOauthParamsProvider();
}
