package ru.pelraro;

import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import standin.mailapi.MailApiServer;
import standin.mailapi.MailStore;
import standin.signin.SignInServer;

/**
 * The manifest's application as Robolectric creates it for the start and the tests (Robolectric
 * picks a Test-prefixed subclass of the manifest's application when there is one): before the
 * application starts, it fills the mail API stand-in with made-up data and points the API host
 * setting at it, on this machine's loopback; the Google auth and token URL settings point at the
 * sign-in stand-in, which knows the made-up account's login.
 */
public class TestMailApplication extends MailApplication {
    public static final String LOGIN = "alpha.user@mailhost.example";
    static final String SERVED_CONFIGURATION = "{\"jsonname\":\"served\",\"promo\":{\"plates\":[]},"
            + "\"config\":{\"counter_badge_enabled\":true,\"firebase_performance_enabled\":true,\"out_date_period\":3600000,"
            + "\"dkim_warning\":\"fail_only\",\"msg_body_ad_block_enabled\":true,\"default_dkim_more_url\":\"https://help.mailhost.example/dkim\"}}";

    private static MailApiServer server;
    private static SignInServer signIn;

    public static synchronized MailApiServer server() {
        if (server == null) {
            try {
                server = new MailApiServer(new MailStore());
                signIn = new SignInServer(server.getStore());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        MailStore store = server().getStore();
        try {
            store.setConfiguration(SERVED_CONFIGURATION);
            store.addAccount(LOGIN);
            store.setFeatures(LOGIN, "REDIRECT_MAIL", "SAVE_TO_CLOUD", "UNSUBSCRIBE_MAIL", "SMART_REPLY", "NULL_WEBVIEW_BASE_URL");
            store.addMessage(LOGIN, new JSONObject().put("id", "16190000000000000001").put("folder", 0)
                    .put("subject", "Your transfer").put("money", new JSONArray().put(new JSONObject()
                            .put("transactionId", "tx-1001").put("typeCard", "visa").put("expires", 1900000000L)
                            .put("transationState", "pending").put("currency", "RUB").put("amount", "250"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.addApp(getString(com.my.mail.R.string.hmac_app_id), getString(com.my.mail.R.string.hmac_app_secret));
        signIn.addLogin(LOGIN);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("new_mail_api", server.getUrl())
                .putString("google_auth_url", signIn.getUrl() + "/o/oauth2/auth")
                .putString("google_token_url", signIn.getUrl() + "/token").commit();
        super.onCreate();
    }
}
