/*
 * Google variant of the external OAuth strategy. When a token is present, it builds the auth
 * command through AuthRequestFactory, using login details and the OAuth params for the request's
 * account type. Without a token, it returns a bundle whose KEY_INTENT carries the login name and a
 * nested bundle of OAuth settings, for the authenticator screen to run the flow. applyResult
 * copies the command's outcome into the result through AuthResultHelper.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.OAuthParams;
import ru.pelraro.auth.request.AuthRequest;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "GoogleAuthStrategy")
class GoogleAuthStrategy extends ExternalOAuthStrategy {

    private static final Log log = Log.getLog(GoogleAuthStrategy.class);

    public GoogleAuthStrategy(Authenticator.AccountTypeConfig config, OauthParamsProvider provider) {
        super(config, provider);
    }

    @Override
    protected MailCommand<?, ?> createCommand(AccountRequest request, Context context, String servicePassword, Bundle options) {
        // OAuth settings are looked up per account type, so each account type can use its own
        // client and endpoints.
        OAuthParams oAuthConfig = getProvider().getOauthParams(request.accountType, context);
        return AuthRequestFactory.createAuthCommand(context, getLoginDetails(context, options), servicePassword, oAuthConfig, options);
    }

    @NonNull
    @Override
    public Bundle createLoginBundle(Context context, AccountRequest request) {
        OAuthParams oAuthConfig = getProvider().getOauthParams(request.accountType, context);
        Bundle bundle = new Bundle();
        Intent intent = Authenticator.createIntent(context.getPackageName())
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, request.login)
                .putExtra("login_extra_google_refresh_token",
                        buildOAuthParams(request, oAuthConfig, context));
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Flattens the OAuthParams into string extras and adds a "use_native" flag evaluated at call
     * time, so a preference change affects the next login intent.
     */
    private Bundle buildOAuthParams(AccountRequest request, OAuthParams oAuthConfig, Context context) {
        Bundle extras = new Bundle();
        extras.putString("oauth2_login_hint", request.login);
        extras.putString("oauth2_account_type", request.accountType);
        extras.putString("oauth2_client_id", oAuthConfig.getClientId());
        extras.putString("oauth2_secret_id", oAuthConfig.getSecretId());
        extras.putString("oauth2_redirect_uri", oAuthConfig.getRedirectUri());
        extras.putString("oauth2_auth_url", oAuthConfig.getAuthUrl());
        extras.putString("oauth2_token_url", oAuthConfig.getTokenUrl());
        extras.putString("oauth2_scope", oAuthConfig.getScope());
        extras.putBoolean("use_native", NativeSignInChecker.isNativeSignInAvailable(context));
        return extras;
    }

    @Override
    public void applyResult(MailCommand<?, ?> command, Bundle result) {
        AuthResultHelper.apply((AuthRequest) command, result);
    }
}
