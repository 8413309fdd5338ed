package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.os.Bundle;

import ru.pelraro.auth.request.AuthRequest;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;

/**
 * Puts the outcome of a finished auth request into an AccountManager result: the account and its
 * session token, or the error.
 */
class AuthResultHelper {

    static void apply(AuthRequest request, Bundle result) {
        CommandStatus<?> status = request.getResult();
        if (status instanceof AuthorizeRequestCommand.Result) {
            AuthorizeRequestCommand.Result ok = (AuthorizeRequestCommand.Result) status;
            result.putString(AccountManager.KEY_ACCOUNT_NAME, ok.getLogin());
            result.putString(AccountManager.KEY_AUTHTOKEN, ok.getData());
        } else {
            // A server's answer other than OK refuses the sign-in; anything else is a network
            // failure.
            boolean refused = status != null && status.getData() instanceof NetworkCommand.Response;
            result.putInt(AccountManager.KEY_ERROR_CODE, refused
                    ? AccountManager.ERROR_CODE_BAD_AUTHENTICATION : AccountManager.ERROR_CODE_NETWORK_ERROR);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, String.valueOf(status));
        }
    }
}
