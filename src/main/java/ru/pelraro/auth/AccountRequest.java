package ru.pelraro.auth;

/**
 * A sign-in asked of a strategy: the login and the provider's account type.
 */
public class AccountRequest {
    public final String login;
    public final String accountType;

    public AccountRequest(String login, String accountType) {
        this.login = login;
        this.accountType = accountType;
    }
}
