/*
 * Picks between two sign-in paths based on whether the options already hold an access token, as
 * read by Authenticator.getAccessToken. With no token, the subclass's createLoginBundle result is
 * returned unchanged. With a token, the subclass builds a MailCommand, runCommand executes it, and
 * the resulting bundle is enriched from the extras. Two extras are copied across: the
 * "login_extra_access_token" value and, when present, the account name.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ExternalOAuthStrategy")
public abstract class ExternalOAuthStrategy extends BaseAuthStrategy {

    private static final Log log = Log.getLog(ExternalOAuthStrategy.class);
    private final OauthParamsProvider provider;

    public ExternalOAuthStrategy(Authenticator.AccountTypeConfig config, OauthParamsProvider provider) {
        super(config);
        this.provider = provider;
    }

    public OauthParamsProvider getProvider() {
        return provider;
    }

    /**
     * Mutates and returns the same bundle, so callers can chain it; a null or empty token leaves
     * the bundle untouched.
     */
    protected Bundle putAccessToken(String token, Bundle bundle) throws NetworkErrorException {
        if (!TextUtils.isEmpty(token)) {
            bundle.putString("login_extra_access_token", token);
        }
        return bundle;
    }

    @Override
    public Bundle authenticate(Context context, AccountRequest request, Bundle options) throws NetworkErrorException {
        final String servicePassword = Authenticator.getAccessToken(options);
        Bundle result;
        // An empty string is treated like a missing token, so both lead to the interactive login
        // bundle.
        if (TextUtils.isEmpty(servicePassword)) {
            result = createLoginBundle(context, request);
        } else {
            MailCommand<?, ?> command = createCommand(request, context, servicePassword, options);
            result = authenticateWithCommand(context, request, options, command);
        }
        return result;
    }

    protected Bundle authenticateWithCommand(Context context, AccountRequest request, Bundle extra, MailCommand<?, ?> command) throws NetworkErrorException {
        String servicePassword = Authenticator.getAccessToken(extra);
        final Bundle bundle = runCommand(context, request, servicePassword, command);
        // This copies the raw "login_extra_access_token" entry of extra, not the servicePassword
        // read above; for example, if that entry is "" the result gets no token key.
        final Bundle bundleToReturn = putAccessToken(extra.getString("login_extra_access_token"), bundle);
        // Checked with containsKey, so the account name is copied even when its stored value is
        // null.
        if (extra.containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
            bundleToReturn.putString(AccountManager.KEY_ACCOUNT_NAME, extra.getString(AccountManager.KEY_ACCOUNT_NAME));
        }
        return bundleToReturn;
    }

    protected abstract MailCommand<?, ?> createCommand(AccountRequest request, Context context, String servicePassword, Bundle options);

    public abstract Bundle createLoginBundle(Context context, AccountRequest request);

}
