/*
 * Disables the Authenticator, then installs the account-manager wrapper. Below Android M (API 23)
 * it is a plain AccountManagerBase; from M onward it is the SynchronizedAccountManagerWrapper,
 * which orders removals against other account calls.
 */
package ru.pelraro;

import android.os.Build;

import ru.pelraro.auth.Authenticator;

class AccountManagerInitializer implements MailApplication.Initializer {
    @Override
    public void init(MailApplication application) {
        Authenticator.setEnabled(false);
        application.setAccountManagerWrapper(
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? new AccountManagerBase(application)
                        : new SynchronizedAccountManagerWrapper(application)
        );
    }
}
