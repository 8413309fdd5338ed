/*
 * Wraps the platform AccountManager, which is fetched from the application context on every call.
 * Only the two removal methods add behaviour. Each calls prepareAccountRemoval first, then gives
 * the platform a CallbackWrapper in place of the caller's callback. When the platform answers, the
 * wrapper logs the account's profile out of CommonDataManager and only then runs the caller's
 * callback. Adding accounts, updating credentials and fetching tokens pass the caller's callback
 * straight through, so they never trigger a logout.
 */
package ru.pelraro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The app's way to Android's AccountManager: each call goes straight to the platform (below API
 * 23; SynchronizedAccountManagerWrapper orders the calls above it).
 */
@LogConfig(logLevel = Level.D, logTag = "AccountManagerBase")
public class AccountManagerBase {
    private static final Log LOG = Log.getLog(AccountManagerBase.class);
    private final Context mContext;

    public AccountManagerBase(Context context) {
        // The application context is kept rather than the given one, so an instance made from an
        // activity does not hold that activity; both getAccountManager and the logout use it.
        mContext = context.getApplicationContext();
    }

    public AccountManager getAccountManager() {
        return AccountManager.get(mContext);
    }

    /**
     * Called before each removal is started or queued.
     */
    public void prepareAccountRemoval() {
        LOG.d("Account removal requested");
    }

    /**
     * Called when the platform has answered a removal: the account is logged out of the data manager.
     */
    void onAccountRemovalFinished(Account account) {
        LOG.d("Account removal finished");
        // The profile is identified only by account.name, so the logout reaches whichever profile
        // carries that login, whatever the account type.
        CommonDataManager.from(mContext).logout(new MailboxProfile(account.name));
    }

    @Deprecated
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback,
                                                       Handler handler) {
        prepareAccountRemoval();
        // The caller's callback may be null; the wrapper still runs, so the logout happens even
        // when nobody listens for the result.
        return getAccountManager().removeAccount(account, new CallbackWrapper<>(callback, this, account), handler);
    }

    public AccountManagerFuture<Bundle> removeAccount(Account account, Activity activity,
                                                      AccountManagerCallback<Bundle> callback, Handler handler) {
        prepareAccountRemoval();
        // The handler is passed through unchanged, so it also decides which thread runs the
        // wrapper and therefore the logout.
        return getAccountManager().removeAccount(account, activity, new CallbackWrapper<>(callback, this, account), handler);
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
                                                   Bundle options, Activity activity,
                                                   AccountManagerCallback<Bundle> callback, Handler handler) {
        // No wrapper here: adding an account ends with the caller's callback alone and touches no
        // profile.
        return getAccountManager().addAccount(accountType, authTokenType, features, options, activity, callback,
                handler);
    }

    public AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options,
                                                          Activity activity, AccountManagerCallback<Bundle> callback,
                                                          Handler handler) {
        return getAccountManager().updateCredentials(account, authTokenType, options, activity, callback, handler);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                                                     boolean notifyAuthFailure,
                                                     AccountManagerCallback<Bundle> callback, Handler handler) {
        return getAccountManager().getAuthToken(account, authTokenType, options, notifyAuthFailure, callback,
                handler);
    }

    /**
     * The callback of a removal: tells the owner it has ended, then calls the caller's callback, if
     * there is one.
     */
    static class CallbackWrapper<T> implements AccountManagerCallback<T> {
        private final AccountManagerCallback<T> mCallback;
        private final AccountManagerBase mOwner;
        private final Account mAccount;

        CallbackWrapper(AccountManagerCallback<T> callback, AccountManagerBase owner, Account account) {
            mCallback = callback;
            mOwner = owner;
            mAccount = account;
        }

        @Override
        public void run(AccountManagerFuture<T> future) {
            // The future is not read, so the logout follows any answer, including a failed or
            // cancelled removal; it runs before the caller's callback, which therefore already
            // sees the profile logged out.
            mOwner.onAccountRemovalFinished(mAccount);
            if (mCallback != null) {
                mCallback.run(future);
            }
        }
    }
}
