/*
 * Robolectric tests of where SplashScreenActivity sends the user. launch builds the activity from
 * an intent, waits until it is finishing and returns the next activity it started. With an account
 * set through CommonDataManager, the next intent is expected to be the mailbox action inside this
 * package. With no account, or with ACTION_CHECK_ACCESS for a login, it is the sign-in intent from
 * Authenticator, carrying the login as the account name.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();

    private Intent launch(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume, which is where it decides
        // where to go.
        final Activity launcher = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.isFinishing();
            }
        });
        // Read from the launcher's shadow, because the launcher itself started the next activity.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The launcher opens the mailbox for a signed-in account. */
    @Test
    public void signedInUserGoesToMailbox() throws Exception {
        CommonDataManager.from(application).setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        Intent next = launch(SplashScreenActivity.createIntent(application));
        assertEquals(SplashScreenActivity.ACTION_MAILBOX, next.getAction());
        assertEquals(application.getPackageName(), next.getPackage());
    }

    /** With no account it opens the sign-in; an account that must sign in again gets the sign-in with its login. */
    @Test
    public void otherwiseGoesToSignIn() throws Exception {
        Intent next = launch(SplashScreenActivity.createIntent(application));
        // Compared by action only, against the intent Authenticator builds for this package.
        assertEquals(Authenticator.createIntent(application.getPackageName()).getAction(), next.getAction());

        CommonDataManager.from(application).setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        // Even with the account set, this action sends the user to sign in again.
        next = launch(SplashScreenActivity.createIntent(application).setAction(SplashScreenActivity.ACTION_CHECK_ACCESS)
                .putExtra(SplashScreenActivity.EXTRA_ACCOUNT_LOGIN, TestMailApplication.LOGIN));
        assertEquals(Authenticator.createIntent(application.getPackageName()).getAction(), next.getAction());
        assertEquals(TestMailApplication.LOGIN, next.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }
}
