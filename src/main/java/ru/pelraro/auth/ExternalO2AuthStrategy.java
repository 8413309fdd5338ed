/*
 * Runs a two-step OAuth sign-in. A subclass builds a code request, which is executed with the
 * caller's extras. On an OK status, the status data is taken as a token and used to build an
 * OAuthLoginCode command, which is executed and then handed to authenticateWithCommand. Any other
 * status yields an error bundle carrying code 22 and the not-yet-verified message. The provider
 * passed to the constructor is the only one getProviderFor returns.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.app.res.R;
import ru.pelraro.auth.request.OAuthCodeRequestBase;
import ru.pelraro.auth.request.OAuthLoginCode;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.GoauthCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ExternalO2AuthStrategy")
public abstract class ExternalO2AuthStrategy extends OAuthStrategyBase {
    private static final Log log = Log.getLog(ExternalO2AuthStrategy.class);

    private final OauthParamsProvider provider;

    public ExternalO2AuthStrategy(OauthParamsProvider provider) {
        this.provider = provider;
    }

    public OauthParamsProvider getProvider() {
        return provider;
    }

    @Override
    protected Bundle fetchAuthBundle(Context context, AccountRequest request, Bundle extra, String uid, AuthApplication app) throws NetworkErrorException {
        final OAuthCodeRequestBase codeRequest = createRequest(context, request, uid, app, extra);
        final CommandStatus codeStatus = AuthRequestFactory.executeCommand(codeRequest, extra);
        final Bundle result;
        if (codeStatus instanceof CommandStatus.OK) {
            // The OK status data must be a String token, or this cast throws ClassCastException.
            String token = (String) codeStatus.getData();
            final OAuthLoginCode loginCode = new OAuthLoginCode(context, getLoginDetails(context, extra),
                    app.getOauthParamsProvider().getOauthParams(request.accountType, context), token);
            // The status returned by this run is not inspected here, and the same loginCode object
            // is passed on to authenticateWithCommand.
            AuthRequestFactory.executeCommand(loginCode, extra);
            result = authenticateWithCommand(context, request, extra, loginCode, app);
        } else {
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, 22);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.auth_account_not_yet_verified));
        }
        return result;
    }

    @Override
    protected Bundle getResultBundle() {
        return null;
    }

    /**
     * Package-private so subclasses in this package can build the goauth command from the HMAC app
     * id and secret string resource ids.
     */
    GoauthCommand createGoauthCommand(Context context) {
        return new GoauthCommand(context, "goauth", R.string.hmac_app_id, R.string.hmac_app_secret);
    }

    @Override
    protected OauthParamsProvider getProviderFor(AuthApplication app) {
        return getProvider();
    }

    /**
     * Supplies the first-step request that fetchAuthBundle executes and whose OK data becomes the
     * login token.
     */
    abstract OAuthCodeRequestBase createRequest(Context context, AccountRequest request, String uid, AuthApplication app, Bundle extra);
}
