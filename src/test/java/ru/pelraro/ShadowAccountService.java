/*
 * Replaces AccountManager.addAccount under Robolectric with a FutureTask that drives the app's own
 * authenticator directly. The task is posted to the main looper and runs there; only after it
 * finishes is the callback posted to the target handler. The returned future wraps that task, so
 * getResult blocks on it and turns an error bundle into an AuthenticatorException. Nothing is
 * asked until the main looper runs its posted work.
 */
package ru.pelraro;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Android's account service, which Robolectric leaves out: an add binds the authenticator service
 * that the manifest declares, asks it on the main thread with the caller's package in the options,
 * and answers with its result (an error result as an AuthenticatorException); an intent in the
 * result is started from the activity when one is given. The callback runs on the handler, or
 * the main thread.
 */
@Implements(AccountManager.class)
public class ShadowAccountService extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType,
                                                      final String[] requiredFeatures, Bundle addAccountOptions,
                                                      final Activity activity, final AccountManagerCallback<Bundle> callback,
                                                      Handler handler) {
        final Application application = RuntimeEnvironment.getApplication();
        // Copies the caller's options, so adding the package name leaves the passed-in bundle
        // unchanged.
        final Bundle options = new Bundle(addAccountOptions);
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, application.getPackageName());
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        final FutureTask<Bundle> task = new FutureTask<>(() -> {
            // Finds the authenticator class by resolving the authenticator action within this
            // package, as the manifest declares it. If nothing resolves, resolveService returns
            // null and the task fails; getResult reports that failure as an
            // AuthenticatorException.
            String name = application.getPackageManager().resolveService(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                    .setPackage(application.getPackageName()), 0).serviceInfo.name;
            // Created through Robolectric, so the service's onCreate has run before onBind.
            Service service = Robolectric.setupService(Class.forName(name).asSubclass(Service.class));
            // Granted here because the authenticator's binder is called from this process rather
            // than from the system account service.
            shadowOf(application).grantPermissions("android.permission.ACCOUNT_MANAGER");
            // Holder that the response stub writes into. If the authenticator has not answered by
            // the time addAccount returns, it is still null and reading it fails the task.
            final Bundle[] answer = new Bundle[1];
            IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                    .addAccount(new IAccountAuthenticatorResponse.Stub() {
                        @Override
                        public void onResult(Bundle result) {
                            answer[0] = result;
                        }

                        @Override
                        public void onRequestContinued() {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Turns an error into a result bundle with the error keys, so
                            // getResult can tell it apart by KEY_ERROR_CODE.
                            answer[0] = new Bundle();
                            answer[0].putInt(AccountManager.KEY_ERROR_CODE, errorCode);
                            answer[0].putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
                        }
                    }, accountType, authTokenType, requiredFeatures, options);
            // An authenticator that needs the user answers with an intent under KEY_INTENT instead
            // of an account.
            Intent intent = answer[0].getParcelable(AccountManager.KEY_INTENT);
            if (activity != null && intent != null) {
                activity.startActivity(intent);
            }
            return answer[0];
        });
        // Future view of the task; cancel and the status calls pass straight through to it.
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return task.cancel(mayInterruptIfRunning);
            }

            @Override
            public boolean isCancelled() {
                return task.isCancelled();
            }

            @Override
            public boolean isDone() {
                return task.isDone();
            }

            @Override
            public Bundle getResult() throws AuthenticatorException {
                // The untimed form waits at most 10 seconds.
                return getResult(10, TimeUnit.SECONDS);
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
                try {
                    Bundle result = task.get(timeout, unit);
                    // An error bundle becomes an AuthenticatorException carrying only its message;
                    // the error code is not kept.
                    if (result.containsKey(AccountManager.KEY_ERROR_CODE)) {
                        throw new AuthenticatorException(result.getString(AccountManager.KEY_ERROR_MESSAGE));
                    }
                    return result;
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    // Timeouts, interrupts and failures inside the task all surface as
                    // AuthenticatorException, with the cause attached.
                    throw new AuthenticatorException(e);
                }
            }
        };
        // The callback is posted only after task.run returns, so it always sees a finished future.
        new Handler(Looper.getMainLooper()).post(() -> {
            task.run();
            if (callback != null) {
                // Posting, rather than calling, puts the callback on the target handler's thread.
                target.post(() -> callback.run(future));
            }
        });
        return future;
    }
}
