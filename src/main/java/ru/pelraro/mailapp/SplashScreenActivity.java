package ru.pelraro.mailapp;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The launcher: once the data manager is initialized it opens the mailbox of the signed-in account,
 * or the sign-in when no account is signed in or an account (extra "account_login") has to sign in
 * again.
 */
public class SplashScreenActivity extends Activity {

    public static final String ACTION_CHECK_ACCESS = "check_access";
    public static final String EXTRA_ACCOUNT_LOGIN = "account_login";
    /**
     * The action of the mailbox main screen (ru.pelraro.ui.SlideStackActivity).
     */
    public static final String ACTION_MAILBOX = "ru.pelraro.action.MAILBOX";

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashScreenActivity.class);
    }

    /**
     * Opens the sign-in for the login, for example after it logged out.
     */
    public static void start(Activity activity, String login) {
        activity.startActivity(createIntent(activity).putExtra(EXTRA_ACCOUNT_LOGIN, login));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonDataManager.from(this).addInitializedObserver(new DoneObserver<Object>() {
            @Override
            public void onDone(Object result) {
                openNext();
            }
        });
    }

    private void openNext() {
        String login = getIntent().getStringExtra(EXTRA_ACCOUNT_LOGIN);
        if (login == null && CommonDataManager.from(this).getMailboxContext().getProfile() != null) {
            startActivity(new Intent(ACTION_MAILBOX).setPackage(getPackageName()));
        } else {
            startActivity(Authenticator.createIntent(getPackageName()).putExtra(AccountManager.KEY_ACCOUNT_NAME, login));
        }
        finish();
    }
}
