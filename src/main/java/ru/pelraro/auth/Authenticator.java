package ru.pelraro.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The app's account authenticator, the service Android's AccountManager binds for the app's
 * account type (res/xml/authenticator.xml). While disabled it serves only the app itself.
 */
public class Authenticator extends Service {

    private static volatile boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * The access token a strategy keeps in the options under "login_extra_access_token"; null
     * when there is none.
     */
    public static String getAccessToken(Bundle options) {
        return options == null ? null : options.getString("login_extra_access_token");
    }

    /**
     * The intent of the login screen of the app with this package.
     */
    public static Intent createIntent(String packageName) {
        return new Intent("ru.pelraro.auth.action.LOGIN").setPackage(packageName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }

    /**
     * The settings of an account type: the type under which signed-in accounts are stored.
     */
    public static class AccountTypeConfig {
        private final String accountType;

        public AccountTypeConfig(String accountType) {
            this.accountType = accountType;
        }

        public String getAccountType() {
            return accountType;
        }
    }

    static class AccountAuthenticator extends AbstractAccountAuthenticator {
        private final Context context;

        AccountAuthenticator(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * An error result when another app asks while the authenticator is disabled; else null.
         */
        private Bundle refuse(Bundle options) {
            String caller = options == null ? null : options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME);
            if (sEnabled || context.getPackageName().equals(caller)) {
                return null;
            }
            Bundle result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_REQUEST);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Authenticator disabled");
            return result;
        }

        private Bundle loginBundle(String login) {
            Bundle result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT,
                    createIntent(context.getPackageName()).putExtra(AccountManager.KEY_ACCOUNT_NAME, login));
            return result;
        }

        /**
         * Signs in a Google account: with the uid of a Google sign-in when the options hold one,
         * else with the access token they hold, else through the login screen. A signed-in account
         * is added with its session token and becomes the data manager's current account.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            Bundle refusal = refuse(options);
            if (refusal != null) {
                return refusal;
            }
            AccountRequest request = new AccountRequest(options.getString(AccountManager.KEY_ACCOUNT_NAME),
                    DefaultOauthParamsProvider.GOOGLE_ACCOUNT_TYPE);
            OauthParamsProvider provider = AuthConfig.getOauthParamsProvider();
            String uid = options.getString("login_extra_google_uid");
            Bundle result = uid != null
                    ? new GoogleO2AuthStrategy(provider).authenticate(context, request, options, uid,
                    (AuthApplication) context.getApplicationContext())
                    : new GoogleAuthStrategy(new AccountTypeConfig(accountType), provider)
                    .authenticate(context, request, options);
            String session = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (session != null) {
                Account account = new Account(result.getString(AccountManager.KEY_ACCOUNT_NAME), accountType);
                AccountManager accountManager = AccountManager.get(context);
                accountManager.addAccountExplicitly(account, null, null);
                if (authTokenType != null) {
                    accountManager.setAuthToken(account, authTokenType, session);
                }
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                CommonDataManager.from(context).setAccount(new MailboxProfile(account.name));
            }
            return result;
        }

        /**
         * Called when the platform holds no token for the account: the user signs in again.
         */
        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            Bundle refusal = refuse(options);
            return refusal != null ? refusal : loginBundle(account.name);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return getAuthToken(response, account, authTokenType, options);
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
