/*
 * Exercises the app's Authenticator service by binding it and calling addAccount over its
 * IAccountAuthenticator binder, with options shaped as AccountManager sends them. Each test then
 * checks the answer bundle, and the accounts and auth tokens AccountManager holds afterwards. The
 * server's store comes from TestMailApplication.server() and is seeded with credentials or users
 * before a sign-in. The last test skips the authenticator and runs the phone-token request command
 * through the command arbiter.
 */
package ru.pelraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.request.AuthPhoneToken;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import standin.mailapi.MailStore;

/**
 * Sign-in through the app's account authenticator, as Android's AccountManager asks it, and at
 * the mail API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The login for every sign-in; assertSignedIn expects exactly this account to exist
     * afterwards.
     */
    private static final String LOGIN = "delta.user@mailhost.example";
    /**
     * Its type matches the type passed to addAccount and the type the accounts are queried by.
     */
    private static final Account ACCOUNT = new Account(LOGIN, "com.my.mail");

    private MailApplication application;
    private MailStore store;

    @Before
    public void setUp() {
        application = (MailApplication) RuntimeEnvironment.getApplication();
        // Handle to the server's store, seeded before each sign-in to decide what it accepts.
        store = TestMailApplication.server().getStore();
    }

    /** What AccountManager does for an add: binds the authenticator service and asks it. */
    private Bundle addAccount(Bundle options) throws Exception {
        // The caller is Android's account service, which holds this permission.
        shadowOf(application).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // Binds Authenticator by class, where ShadowAccountService resolves the class from the
        // manifest.
        Authenticator service = Robolectric.setupService(Authenticator.class);
        // Holds the bundle the response stub receives; it stays null if no answer came before
        // addAccount returned.
        final AtomicReference<Bundle> answer = new AtomicReference<>();
        // Asks for the account type used throughout, the auth token type mail that assertSignedIn
        // peeks, and no required features.
        IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle result) {
                        answer.set(result);
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Any onError call fails the test. Refusals are expected to come back
                        // through onResult with the error keys.
                        throw new AssertionError(errorCode + " " + errorMessage);
                    }
                }, "com.my.mail", "mail", null, options);
        return answer.get();
    }

    /** The options of the app's own add, with the package AccountManager puts in them. */
    private Bundle options(String key, String value) {
        Bundle options = new Bundle();
        // Put in as AccountManager puts it for the app's own requests; ShadowAccountService adds
        // the same key.
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, application.getPackageName());
        options.putString(AccountManager.KEY_ACCOUNT_NAME, LOGIN);
        // putString with a null value still stores the key, so the no-token case sends the key
        // with no token.
        options.putString(key, value);
        return options;
    }

    private void assertSignedIn(Bundle result) {
        // A successful result carries the session as KEY_AUTHTOKEN. Sessions are checked only by
        // their "session-" prefix.
        String session = result.getString(AccountManager.KEY_AUTHTOKEN);
        assertTrue(String.valueOf(result), session != null && session.startsWith("session-"));
        AccountManager accountManager = AccountManager.get(application);
        // Exactly one account of the type may exist, and it must be this login.
        assertArrayEquals(new Account[]{ACCOUNT}, accountManager.getAccountsByType("com.my.mail"));
        // The token AccountManager cached for the mail type must be the same session the result
        // returned.
        assertEquals(session, accountManager.peekAuthToken(ACCOUNT, "mail"));
    }

    /** With no token the login screen is asked for with the app's Google client; with one the login signs in. */
    @Test
    public void googleSignInWithAccessToken() throws Exception {
        // With a null token the answer holds an intent for the login screen rather than a session.
        Intent login = addAccount(options("login_extra_access_token", null)).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LOGIN, login.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        Bundle oauth = login.getBundleExtra("login_extra_google_refresh_token");
        assertEquals("com.google", oauth.getString("oauth2_account_type"));
        // Compared with the default shared preferences; if the key is absent both sides are null
        // and still equal.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(application).getString("google_token_url", null),
                oauth.getString("oauth2_token_url"));
        assertEquals("com.my.mail:/oauth2redirect", oauth.getString("oauth2_redirect_uri"));
        assertFalse(oauth.getBoolean("use_native"));
        // Asking for the login screen must not create an account.
        assertEquals(0, AccountManager.get(application).getAccountsByType("com.my.mail").length);

        // Once this credential exists, the same login signs in with the token.
        store.addCredential(LOGIN, "OAuthToken", "google-access-1");
        assertSignedIn(addAccount(options("login_extra_access_token", "google-access-1")));
    }

    /** The uid of a Google sign-in is exchanged at goauth (HMAC-signed) for the token the login signs in with. */
    @Test
    public void googleSignInWithUid() throws Exception {
        // Maps the uid to an access token and registers that token for the login, so both the
        // exchange and the sign-in succeed.
        store.addGoogleUser("google-uid-7", "google-access-7");
        store.addCredential(LOGIN, "OAuthToken", "google-access-7");
        assertSignedIn(addAccount(options("login_extra_google_uid", "google-uid-7")));
    }

    /** A uid goauth refuses gives error 22, not yet verified, and no account. */
    @Test
    public void refusedGoogleSignIn() throws Exception {
        // No user is registered for this uid, so the exchange is refused.
        Bundle result = addAccount(options("login_extra_google_uid", "google-uid-unknown"));
        assertEquals(22, result.getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals("This account is not verified yet", result.getString(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(0, AccountManager.get(application).getAccountsByType("com.my.mail").length);
    }

    /** Login and phone token sent to cgi-bin/auth sign the login in. */
    @Test
    public void phoneTokenSignIn() throws Exception {
        store.addCredential(LOGIN, "PhoneToken", "phone-token-3");
        MailApiConfig config = new MailApiConfig(application, "new_mail_api",
                com.my.mail.R.string.new_mail_api_defualt_scheme, com.my.mail.R.string.new_mail_api_default_host);
        // The command runs through the arbiter; get blocks on the returned future until the status
        // arrives.
        CommandStatus<?> status = new AuthPhoneToken(application, config, LOGIN, "phone-token-3")
                .execute(CommandArbiter.from(application)).get();
        // A status of any other type makes the cast throw ClassCastException, failing the test.
        assertEquals(LOGIN, ((AuthorizeRequestCommand.Result) status).getLogin());
        assertTrue(((AuthorizeRequestCommand.Result) status).getData().startsWith("session-"));
    }
}
