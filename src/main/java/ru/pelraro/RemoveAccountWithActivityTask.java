package ru.pelraro;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

/**
 * Fields must be set before the task runs, because createRemoveFuture reads them.
 */
class RemoveAccountWithActivityTask extends SynchronizedAccountManagerWrapper.RemoveAccountTask<Bundle> {
    SynchronizedAccountManagerWrapper wrapper;
    Account account;
    Activity activity;
    AccountManagerCallback callback;
    Handler handler;


    @NonNull
    @Override
    AccountManagerFuture<Bundle> createRemoveFuture() {
        return wrapper.getAccountManager().removeAccount(account, activity,
                new AccountManagerBase.CallbackWrapper<>(callback, wrapper, account), handler);
    }

    protected RemoveAccountWithActivityTask(SynchronizedAccountManagerWrapper outer, Account account) {
        // outer.super binds the inner superclass to the given wrapper, so the task uses that
        // wrapper's write lock, and marks the account it removes.
        outer.super(account);
    }
}
