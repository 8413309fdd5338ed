package ru.pelraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.my.mail.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.auth.LoginActivity;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.SlideStackActivity;
import standin.mailapi.MailStore;

/**
 * Sign-in as a new user: the launcher opens the login screen, which signs in through the browser
 * at the sign-in stand-in; the browser's part is played by following the stand-in's redirect and
 * handing it back to the app as Android delivers it. With Play services there, the login screen
 * signs in through their Google sign-in instead, whose part is played by handing its result back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountService.class)
public class LoginScreenTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
    }

    /** The launcher with no account signed in opens the login screen. */
    static ActivityController<LoginActivity> openLoginScreen() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup();
    }

    /** The next activity started: the given one, as Android resolves the intent with the manifest. */
    private static Intent started(Class<?> activity) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        ConfigurationTest.await(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        if (activity != null) {
            assertEquals(activity.getName(), application.getPackageManager().resolveActivity(next[0], 0).activityInfo.name);
        }
        return next[0];
    }

    /** An intent for the login screen comes to the running one (launch mode singleTask). */
    private static void deliver(ActivityController<LoginActivity> screen, Intent intent) throws Exception {
        assertEquals(LoginActivity.class.getName(),
                screen.get().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        screen.newIntent(intent);
    }

    /**
     * Types the address and signs in: the add of the account answers with the login screen's
     * intent for the browser sign-in, which opens the sign-in page. Then the browser's part: it
     * opens the page and hands on where it is redirected.
     */
    private static void signIn(ActivityController<LoginActivity> screen, String login) throws Exception {
        ((EditText) screen.get().findViewById(R.id.login_address)).setText(login);
        screen.get().findViewById(R.id.login_sign_in).performClick();
        deliver(screen, started(LoginActivity.class));
        Intent page = started(null);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        deliver(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * Types the address and signs in with Play services there: the login screen's intent opens
     * their sign-in, whose result for the login is handed back as Android does.
     */
    private static void signInNatively(ActivityController<LoginActivity> screen, String login) throws Exception {
        GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS);
        ((EditText) screen.get().findViewById(R.id.login_address)).setText(login);
        screen.get().findViewById(R.id.login_sign_in).performClick();
        deliver(screen, started(LoginActivity.class));
        started(null); // Play services' sign-in, started for a result:
        ShadowActivity.IntentForResult signIn = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertTrue(signIn.requestCode >= 0);
        Intent data = GoogleSignIn.answer(signIn.intent);
        shadowOf(screen.get()).receiveResult(signIn.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Signs the made-up account in as a new user and opens the mailbox as the launcher then does. */
    static SlideStackActivity signInAsNewUser() throws Exception {
        ActivityController<LoginActivity> screen = openLoginScreen();
        signIn(screen, TestMailApplication.LOGIN);
        ConfigurationTest.await(() -> screen.get().isFinishing());
        started(SplashScreenActivity.class);
        return MainScreenTest.openMainScreen();
    }

    /** The new user's account is added and current, and the launcher opens its mailbox. */
    @Test
    public void newUserSignsInThroughTheBrowser() throws Exception {
        MainScreenTest.fillMailbox();
        SlideStackActivity mailbox = signInAsNewUser();
        assertArrayEquals(new Account[]{new Account(TestMailApplication.LOGIN, "com.my.mail")},
                AccountManager.get(application).getAccountsByType("com.my.mail"));
        assertEquals(TestMailApplication.LOGIN, CommonDataManager.from(application).getMailboxContext().getProfile().getLogin());
        MainScreenTest.awaitFolders(mailbox, 4);
    }

    /** An empty address gets a message on the field and no sign-in starts. */
    @Test
    public void emptyAddressIsAskedFor() throws Exception {
        LoginActivity screen = openLoginScreen().get();
        screen.findViewById(R.id.login_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(application.getString(R.string.login_address_empty),
                String.valueOf(((EditText) screen.findViewById(R.id.login_address)).getError()));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    /**
     * A login the sign-in does not know is redirected back with an error, and a code it did not
     * issue is refused at the token URL: each gives a message, no account is added and the
     * screen stays.
     */
    @Test
    public void refusedSignInKeepsTheScreen() throws Exception {
        ActivityController<LoginActivity> screen = openLoginScreen();
        String refused = application.getString(R.string.login_refused);
        signIn(screen, "omega.user@mailhost.example");
        ConfigurationTest.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        deliver(screen, new Intent(Intent.ACTION_VIEW, Uri.parse("com.my.mail:/oauth2redirect?code=code-not-issued")));
        ConfigurationTest.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.get().isFinishing());
        assertEquals(0, AccountManager.get(application).getAccountsByType("com.my.mail").length);
    }

    /** With Play services there, a new user signs in with Google's sign-in and the launcher opens the mailbox. */
    @Test
    public void newUserSignsInNatively() throws Exception {
        MainScreenTest.fillMailbox();
        MailStore store = TestMailApplication.server().getStore();
        GoogleSignIn.register(TestMailApplication.LOGIN, "google-uid-alpha");
        store.addGoogleUser("google-uid-alpha", "google-access-alpha");
        store.addCredential(TestMailApplication.LOGIN, "OAuthToken", "google-access-alpha");
        ActivityController<LoginActivity> screen = openLoginScreen();
        signInNatively(screen, TestMailApplication.LOGIN);
        ConfigurationTest.await(() -> screen.get().isFinishing());
        started(SplashScreenActivity.class);
        MainScreenTest.awaitFolders(MainScreenTest.openMainScreen(), 4);
        assertEquals(TestMailApplication.LOGIN, CommonDataManager.from(application).getMailboxContext().getProfile().getLogin());
    }

    /**
     * A Google sign-in whose uid the mail server does not know (error 22), and a refused one, each
     * give a message; no account is added and the screen stays.
     */
    @Test
    public void unknownUidKeepsTheScreen() throws Exception {
        ActivityController<LoginActivity> screen = openLoginScreen();
        String refused = application.getString(R.string.login_refused);
        GoogleSignIn.register("sigma.user@mailhost.example", "google-uid-sigma");
        signInNatively(screen, "sigma.user@mailhost.example");
        ConfigurationTest.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        signInNatively(screen, "tau.user@mailhost.example");
        ConfigurationTest.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.get().isFinishing());
        assertEquals(0, AccountManager.get(application).getAccountsByType("com.my.mail").length);
    }
}
