package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.my.mail.R;

import java.io.IOException;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.request.OAuthTokenRequest;
import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The login screen (Authenticator.createIntent). It asks for the Google account's address and
 * adds the account through AccountManager; the Authenticator answers with this screen's intent
 * with the OAuth parameters (extra "login_extra_google_refresh_token"), and the screen opens the
 * provider's sign-in page in the browser. The browser's redirect (redirect URI with the code)
 * comes back to it; it exchanges the code for an access token, adds the account with that token
 * and, once it is signed in, goes back to the launcher. When the parameters say "use_native", it
 * signs in through Play services' Google sign-in instead and adds the account with the uid of
 * that sign-in. A refused sign-in gives a message and the screen stays.
 */
public class LoginActivity extends Activity {
    private EditText mAddress;
    /**
     * The OAuth parameters of the sign-in the browser is open for.
     */
    private Bundle mOAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mAddress = (EditText) findViewById(R.id.login_address);
        findViewById(R.id.login_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Bundle oauth = intent.getBundleExtra("login_extra_google_refresh_token");
        if (oauth != null) {
            mOAuth = oauth;
            if (oauth.getBoolean("use_native")) {
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .setAccountName(oauth.getString("oauth2_login_hint")).build();
                startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), 0);
                return;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(oauth.getString("oauth2_auth_url")).buildUpon()
                    .appendQueryParameter("client_id", oauth.getString("oauth2_client_id"))
                    .appendQueryParameter("redirect_uri", oauth.getString("oauth2_redirect_uri"))
                    .appendQueryParameter("scope", oauth.getString("oauth2_scope"))
                    .appendQueryParameter("login_hint", oauth.getString("oauth2_login_hint"))
                    .appendQueryParameter("response_type", "code").build()));
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String code = intent.getData().getQueryParameter("code");
            if (mOAuth == null || code == null) {
                onRefused();
            } else {
                CommonDataManager.from(this).submitRequest(new OAuthTokenRequest(this, mOAuth, code), new CommandCallback() {
                    @Override
                    public void onCommandComplete(MailCommand command) {
                        Object status = command.getResult();
                        if (status instanceof CommandStatus.OK) {
                            addAccount(mOAuth.getString("oauth2_login_hint"),
                                    (String) ((CommandStatus.OK<?>) status).getData(), null);
                        } else {
                            onRefused();
                        }
                    }
                });
            }
        } else {
            mAddress.setText(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        }
    }

    private void signIn() {
        String login = mAddress.getText().toString().trim();
        if (login.isEmpty()) {
            mAddress.setError(getString(R.string.login_address_empty));
            return;
        }
        PerformanceMonitor.from(this).getRegisterAccountTrace().start();
        addAccount(login, null, null);
    }

    /**
     * The result of Play services' Google sign-in: the account is added with its uid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            addAccount(mOAuth.getString("oauth2_login_hint"), null,
                    GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class).getId());
        } catch (ApiException e) {
            onRefused();
        }
    }

    /**
     * Adds the account, with the access token or the uid of a Google sign-in when there is one:
     * the answer is either the intent of the login screen with the OAuth parameters or the
     * signed-in account.
     */
    private void addAccount(String login, String accessToken, String googleUid) {
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        options.putString("login_extra_access_token", accessToken);
        options.putString("login_extra_google_uid", googleUid);
        ((MailApplication) getApplication()).getAccountManagerWrapper().addAccount("com.my.mail", null, null, options,
                null, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Intent login = future.getResult().getParcelable(AccountManager.KEY_INTENT);
                            if (login != null) {
                                startActivity(login);
                            } else {
                                startActivity(SplashScreenActivity.createIntent(LoginActivity.this));
                                finish();
                            }
                        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                            onRefused();
                        }
                    }
                }, null);
    }

    private void onRefused() {
        Toast.makeText(this, R.string.login_refused, Toast.LENGTH_LONG).show();
    }
}
