package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * A way to sign in an account of one account type: it runs its auth command at the mail API and
 * answers with the AccountManager result.
 */
public abstract class BaseAuthStrategy {
    private final Authenticator.AccountTypeConfig config;

    protected BaseAuthStrategy(Authenticator.AccountTypeConfig config) {
        this.config = config;
    }

    public abstract Bundle authenticate(Context context, AccountRequest request, Bundle options) throws NetworkErrorException;

    /**
     * Puts the outcome of the finished command into the result.
     */
    public abstract void applyResult(MailCommand<?, ?> command, Bundle result);

    /**
     * The login the caller asked for.
     */
    protected String getLoginDetails(Context context, Bundle options) {
        return options.getString(AccountManager.KEY_ACCOUNT_NAME);
    }

    /**
     * Runs the command to its end and answers with its outcome for an account of this strategy's
     * type.
     */
    protected Bundle runCommand(Context context, AccountRequest request, String servicePassword,
                                MailCommand<?, ?> command) {
        AuthRequestFactory.executeCommand(command, null);
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, config.getAccountType());
        applyResult(command, result);
        return result;
    }
}
