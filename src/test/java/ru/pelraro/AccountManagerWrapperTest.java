/*
 * Tests the application's account manager wrapper under Robolectric, against a shadowed
 * AccountManager. The shadow's removeAccount can be set to leave one chosen account unanswered.
 * setUp registers the account type with the shadow so accounts can be added directly, and it
 * clears the unanswered account. The tests check three things. Removal, token lookup and add reach
 * the platform. A removal that times out leaves the account marked with a deleting status, and the
 * next add cleans that account up. Cancelling a pending removal surfaces as
 * OperationCanceledException from getResult.
 */
package ru.pelraro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import ru.pelraro.mailbox.content.MailboxProfile;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerWrapperTest.ShadowUnansweringAccountManager.class)
public class AccountManagerWrapperTest {
    /**
     * Type registered with the shadow in setUp and given to every account the tests add.
     */
    private static final String TYPE = "com.my.mail";

    private AccountManagerBase wrapper;
    private AccountManager accountManager;

    @Before
    public void setUp() {
        MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();
        wrapper = application.getAccountManagerWrapper();
        accountManager = AccountManager.get(application);
        // What Android does for the authenticator the manifest declares.
        shadowOf(accountManager).addAuthenticator(TYPE);
        // The field is static, so it is reset to keep one test's unanswered account from carrying
        // into the next.
        ShadowUnansweringAccountManager.unanswered = null;
    }

    private Account addAndroidAccount(String name) {
        Account account = new Account(name, TYPE);
        // Added directly on the platform with no password or user data, bypassing the wrapper.
        accountManager.addAccountExplicitly(account, null, null);
        return account;
    }

    /** Removal, token and add go through the platform; an add first removes stale accounts. */
    @Test
    public void accountOperationsGoThroughTheWrapper() throws Exception {
        // The application's wrapper is expected to be the synchronized variant.
        assertTrue(wrapper instanceof SynchronizedAccountManagerWrapper);
        Account kept = addAndroidAccount("alpha.user@mailhost.example");
        Account removed = addAndroidAccount("beta.user@mailhost.example");
        Account stale = addAndroidAccount("gamma.user@mailhost.example");
        // Gives this account the status that the wrapper records after a removal times out
        // (checked in the next test). The add below is expected to remove it as stale.
        accountManager.setUserData(stale, "account_key_deleted", "account_value_deleting_error");

        final AtomicReference<AccountManagerFuture<Bundle>> called = new AtomicReference<>();
        AccountManagerFuture<Bundle> removal = wrapper.removeAccount(removed, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                called.set(future);
            }
        }, null);
        // Not set as unanswered, so the shadow's normal removal answers within the bound and
        // reports true.
        assertTrue(removal.getResult(5, TimeUnit.SECONDS).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        // The callback is posted to the main looper, so it runs only once that looper is idled.
        shadowOf(getMainLooper()).idle();
        assertTrue(called.get().isDone());

        accountManager.setAuthToken(kept, "mail", "token-1");
        // A token set directly on the platform is what the wrapper hands back.
        assertEquals("token-1", wrapper.getAuthToken(kept, "mail", null, false, null, null).getResult()
                .getString(AccountManager.KEY_AUTHTOKEN));

        Bundle added = wrapper.addAccount(TYPE, "mail", null, new Bundle(), null, null, null).getResult();
        assertEquals(TYPE, added.getString(AccountManager.KEY_ACCOUNT_TYPE));
        // Only kept remains: removed went through removeAccount, and stale was removed by the
        // add's cleanup.
        assertArrayEquals(new Account[]{kept}, accountManager.getAccountsByType(TYPE));
    }

    /** A removal the platform does not answer in 5 s is marked, and the next add removes it. */
    @Test
    public void removalThatTimesOutIsClearedByTheNextAdd() throws Exception {
        Account account = addAndroidAccount("alpha.user@mailhost.example");
        // The first removal of this account now never completes.
        ShadowUnansweringAccountManager.unanswered = account;
        try {
            // The wrapper waits on a future that never completes, so its removal gives up and
            // throws instead of returning.
            wrapper.removeAccount(account, null, null).getResult();
            fail("the removal did not time out");
        } catch (OperationCanceledException expected) {
            // The wrapper's removal gave up after its 5 s limit.
        }
        // The status read back through the wrapper is the one it records for a removal that did
        // not finish.
        assertEquals("account_value_deleting_error", MailboxProfile.getAccountDeletingStatus(wrapper, account.name));
        // Still present, because the platform never carried out the removal.
        assertSame(account, accountManager.getAccountsByType(TYPE)[0]);

        // unanswered was cleared by the first removal call, so the cleanup removal inside this add
        // passes through to the normal shadow and succeeds.
        wrapper.addAccount(TYPE, "mail", null, new Bundle(), null, null, null).getResult();
        assertEquals(0, accountManager.getAccountsByType(TYPE).length);
    }

    /** A removal its caller cancels reports the cancel. */
    @Test
    public void cancelledRemovalReportsCancel() throws Exception {
        Account account = addAndroidAccount("alpha.user@mailhost.example");
        ShadowUnansweringAccountManager.unanswered = account;
        // The shadow returns a future that never completes, so the removal is still pending when
        // it is cancelled.
        AccountManagerFuture<Boolean> removal = wrapper.removeAccount(account, null, null);
        // Cancelling must succeed, and getResult must then throw rather than return a value.
        assertTrue(removal.cancel(true));
        try {
            removal.getResult();
            fail("the cancelled removal gave a result");
        } catch (OperationCanceledException expected) {
        }
    }

    /** Android's AccountManager as when the authenticator never answers the first removal of an account. */
    @Implements(AccountManager.class)
    public static class ShadowUnansweringAccountManager extends ShadowAccountManager {
        /**
         * The account whose next removal hangs. It is static so tests can set it without reaching
         * the shadow instance.
         */
        static Account unanswered;

        @Implementation
        @Override
        protected AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback,
                                                              Handler handler) {
            // Account equality compares name and type, so any Account with the same name and type
            // matches.
            if (!account.equals(unanswered)) {
                return super.removeAccount(account, callback, handler);
            }
            // Cleared before the hanging future is returned, so only the first removal of the
            // account hangs.
            unanswered = null;
            return new AccountManagerFuture<Boolean>() {
                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    // Reports the cancel as accepted without changing state: isCancelled and
                    // isDone stay false.
                    return true;
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }

                @Override
                public boolean isDone() {
                    return false;
                }

                @Override
                public Boolean getResult() throws OperationCanceledException {
                    // The untimed wait cannot succeed, so it throws at once instead of blocking
                    // the test forever.
                    throw new OperationCanceledException();
                }

                @Override
                public Boolean getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
                    try {
                        // Spends the whole timeout, like a wait that expires, then throws
                        // OperationCanceledException.
                        unit.sleep(timeout);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that catching cleared, so the caller can
                        // still see the interrupt.
                        Thread.currentThread().interrupt();
                    }
                    throw new OperationCanceledException("timed out");
                }
            };
        }
    }
}
