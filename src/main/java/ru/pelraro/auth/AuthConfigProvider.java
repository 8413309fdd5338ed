package ru.pelraro.auth;

/**
 * The source of the app's sign-in settings that AuthConfig is given at start.
 */
public interface AuthConfigProvider {
}
