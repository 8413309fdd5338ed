package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' sign-in (a sign-in service that cannot be had here): the run
 * registers the Google accounts that can sign in, each with its uid (register). Play services'
 * sign-in activity, opened with a client's sign-in intent, is played by answer: for a registered
 * account the result's data holds the account's uid, for any other there is none (refused).
 * getSignedInAccountFromIntent reads that data as the signed-in account, or an ApiException.
 */
public final class GoogleSignIn {
    private static final Map<String, String> UIDS = new HashMap<>();

    public static synchronized void register(String accountName, String uid) {
        UIDS.put(accountName, uid);
    }

    /** The data of the sign-in activity's result for the sign-in intent; null when it is refused. */
    public static synchronized Intent answer(Intent signInIntent) {
        String uid = UIDS.get(signInIntent.getStringExtra("account_name"));
        return uid == null ? null : new Intent().putExtra("id", uid);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(final Intent data) {
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (data == null) {
                    throw exceptionType.cast(new ApiException("12501: sign-in refused"));
                }
                return new GoogleSignInAccount(data.getStringExtra("id"));
            }
        };
    }
}
