package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.auth.request.AuthRequest;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * An OAuth2 sign-in in two steps for an application: the provider's user id is exchanged for a
 * token, then the token for a mail session.
 */
public abstract class OAuthStrategyBase {

    /**
     * Answers with the preset result when there is one, else signs in the user with this uid.
     */
    public Bundle authenticate(Context context, AccountRequest request, Bundle extra, String uid, AuthApplication app)
            throws NetworkErrorException {
        Bundle result = getResultBundle();
        return result != null ? result : fetchAuthBundle(context, request, extra, uid, app);
    }

    protected abstract Bundle fetchAuthBundle(Context context, AccountRequest request, Bundle extra, String uid,
                                              AuthApplication app) throws NetworkErrorException;

    protected abstract Bundle getResultBundle();

    protected abstract OauthParamsProvider getProviderFor(AuthApplication app);

    /**
     * The login the caller asked for.
     */
    protected String getLoginDetails(Context context, Bundle extra) {
        return extra.getString(AccountManager.KEY_ACCOUNT_NAME);
    }

    /**
     * The outcome of the auth command, which has already run.
     */
    protected Bundle authenticateWithCommand(Context context, AccountRequest request, Bundle extra,
                                             MailCommand<?, ?> command, AuthApplication app) {
        Bundle result = new Bundle();
        AuthResultHelper.apply((AuthRequest) command, result);
        return result;
    }
}
