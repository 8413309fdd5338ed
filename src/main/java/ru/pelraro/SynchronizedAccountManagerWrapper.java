/*
 * Wraps the platform AccountManager so that removals are ordered against other account calls, and
 * so that adding an account first waits for pending removals and clears out accounts whose earlier
 * removal failed. Each public call becomes a Callable that runs on a cached thread pool and is
 * returned as an AccountFutureWrapper. Add, credential and token calls take the read half of
 * accountLock, and removals take the write half; each call holds its lock while it blocks on the
 * platform future. Removals also sit in pendingRemovals until they finish, and AddAccountTask
 * drains that queue before it starts.
 */
package ru.pelraro;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SynchronizedAccountManagerWrapper")
public class SynchronizedAccountManagerWrapper extends AccountManagerBase {

    private static final Log LOG = Log.getLog(SynchronizedAccountManagerWrapper.class);
    /**
     * Several reads can run together, while a removal waits for every in-flight read and keeps
     * other reads out while it holds the write lock.
     */
    private final ReadWriteLock accountLock = new ReentrantReadWriteLock();

    /**
     * A cached pool creates a thread whenever none is idle, so calls are never queued behind a
     * slow removal; all blocking waits happen on these threads, not on the caller's.
     */
    private Executor executor = Executors.newCachedThreadPool(new NamedThreadFactory());

    /**
     * Guards only the stale-account sweep in deleteStaleAccounts, so two concurrent adds cannot
     * run that sweep at the same time.
     */
    private final Object operationLock = new Object();
    /**
     * Holds removal futures that have not yet finished or been drained; each is offered before it
     * is executed and drops itself in RemoveFuture.done.
     */
    private Queue<FutureTask<?>> pendingRemovals = new ConcurrentLinkedQueue<>();

    public SynchronizedAccountManagerWrapper(Context context) {
        super(context);
    }


    @Override
    @Deprecated
    public AccountManagerFuture<Boolean> removeAccount(final Account account,
                                                       final AccountManagerCallback<Boolean> callback,
                                                       final Handler handler) {
        LOG.i("Removing account " + account);
        prepareAccountRemoval();
        RemoveFuture<Boolean> task = new RemoveFuture<>(new RemoveAccountTask<Boolean>(account) {
            @NonNull
            @Override
            AccountManagerFuture<Boolean> createRemoveFuture() {
                return getAccountManager().removeAccount(account,
                        new AccountManagerBase.CallbackWrapper<>(callback, SynchronizedAccountManagerWrapper.this, account), handler);
            }
        });
        // Queued before execute: if the task finished first, done() would find nothing to remove
        // and the finished task would stay queued until the next drain.
        pendingRemovals.offer(task);
        return submitTask(task);
    }

    @Override
    public AccountManagerFuture<Bundle> removeAccount(Account account, Activity activity,
                                                      AccountManagerCallback<Bundle> callback, Handler handler) {
        LOG.i("Removing account " + account);
        prepareAccountRemoval();
        // The fields are assigned after construction but before submitTask; handing the task to
        // the executor makes these writes visible to the worker thread that runs it.
        RemoveAccountWithActivityTask removeTask = new RemoveAccountWithActivityTask(this, account);
        removeTask.wrapper = this;
        removeTask.account = account;
        removeTask.activity = activity;
        removeTask.callback = callback;
        removeTask.handler = handler;
        RemoveFuture<Bundle> task = new RemoveFuture<>(removeTask);
        pendingRemovals.offer(task);
        return submitTask(task);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
                                                   Bundle options, Activity activity,
                                                   AccountManagerCallback<Bundle> callback, Handler handler) {
        LOG.i("Adding account type:" + accountType + ", authTokenType:" + authTokenType);
        return submitCallable(new AddAccountTask(accountType, authTokenType, features, options, activity, callback,
                handler));
    }

    @Override
    public AccountManagerFuture<Bundle> updateCredentials(final Account account, final String authTokenType,
                                                          final Bundle options, final Activity activity,
                                                          final AccountManagerCallback<Bundle> callback,
                                                          final Handler handler) {
        // A timeout of 0 makes LockedCallable wait for the platform result without limit while it
        // holds the read lock (getAuthToken does the same), so a removal requested meanwhile waits
        // until this call completes.
        return submitCallable(new LockedCallable<Bundle>(0, accountLock.readLock()) {
            @NonNull
            @Override
            AccountManagerFuture<Bundle> createFuture() {
                return getAccountManager().updateCredentials(account, authTokenType, options, activity, callback,
                        handler);
            }
        });
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(final Account account, final String authTokenType,
                                                     final Bundle options, final boolean notifyAuthFailure,
                                                     final AccountManagerCallback<Bundle> callback,
                                                     final Handler handler) {
        return submitCallable(new LockedCallable<Bundle>(0, accountLock.readLock()) {
            @NonNull
            @Override
            AccountManagerFuture<Bundle> createFuture() {
                return getAccountManager().getAuthToken(account, authTokenType, options, notifyAuthFailure,
                        callback, handler);
            }
        });
    }

    @NonNull
    private <B> AccountManagerFuture<B> submitCallable(Callable<B> callable) {
        return submitTask(new FutureTask<>(callable));
    }

    @NonNull
    private <B> AccountManagerFuture<B> submitTask(final FutureTask<B> task) {
        // The returned wrapper shares the FutureTask that runs, so cancelling the returned future
        // cancels the task and may interrupt its worker thread.
        AccountFutureWrapper<B> future = new AccountFutureWrapper<>(task);
        executor.execute(task);
        return future;
    }

    /**
     * Add request that first waits on queued removals and sweeps accounts left in the
     * deleting-error state, then runs the platform addAccount under the read lock.
     */
    private class AddAccountTask extends LockedCallable<Bundle> {
        private final String accountType;
        private final String authTokenType;
        private final String[] features;
        private final Bundle options;
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;

        @Override
        public Bundle call() throws Exception {
            return runAddAccount();
        }

        public AddAccountTask(String accountType, String authTokenType, String[] features, Bundle options,
                              Activity activity, AccountManagerCallback<Bundle> callback,
                              Handler handler) {
            super(0, accountLock.readLock());
            this.accountType = accountType;
            this.authTokenType = authTokenType;
            this.features = features;
            this.options = options;
            this.activity = activity;
            this.callback = callback;
            this.handler = handler;
        }

        public Bundle runAddAccount() throws Exception {
            LOG.v("wait delete");
            // Runs before super.call takes the read lock; waiting here for removals that need the
            // write lock while holding a read lock would stall each of them until its 6-second
            // wait ran out.
            deleteStaleAccounts();
            LOG.v("start add");
            return super.call();
        }

        @NonNull
        @Override
        AccountManagerFuture<Bundle> createFuture() {
            return getAccountManager().addAccount(accountType, authTokenType, features, options, activity, callback,
                    handler);
        }

        protected void deleteStaleAccounts() {
            drainPendingRemovals();
            synchronized (operationLock) {
                LOG.v("delete old shit");
                // Only accounts of type "com.my.mail" are checked; one is removed when its
                // deleting status equals the value RemoveAccountTask.onCallFailed writes after a
                // removal ends in OperationCanceledException.
                for (final Account account : getAccountManager().getAccountsByType("com.my.mail")) {
                    final String accountStatus = MailboxProfile.getAccountDeletingStatus(SynchronizedAccountManagerWrapper.this, account.name);
                    if ("account_value_deleting_error".equals(accountStatus)) {
                        removeAccountSilently(account);
                    }
                }
            }
        }

        /**
         * Takes removals one at a time with poll until the queue is empty, including any queued
         * during the drain. Each gets up to 6 seconds, and one that fails, is interrupted or times
         * out is cancelled with interruption. Example: two hung removals delay the add by about 12
         * seconds.
         */
        private void drainPendingRemovals() {
            while (true) {
                FutureTask<?> removeFuture = pendingRemovals.poll();
                if (removeFuture == null) {
                    break;
                }
                try {
                    LOG.v("wait delete 1");
                    removeFuture.get(6, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                    removeFuture.cancel(true);
                }
            }
        }

        /**
         * Calls the platform AccountManager directly, without accountLock, and marks the account
         * first as RemoveAccountTask does. It waits up to 6 seconds, cancels only on
         * OperationCanceledException, and just logs I/O and authenticator errors.
         */
        private void removeAccountSilently(final Account account) {
            getAccountManager().setUserData(account, "mark_to_remove", "remove_it");
            AccountManagerFuture<Boolean> removeFuture = getAccountManager().removeAccount(account, null, handler);
            try {
                removeFuture.getResult(6, TimeUnit.SECONDS);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                removeFuture.cancel(true);
            } catch (IOException | AuthenticatorException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-static inner class, so it uses the enclosing wrapper's write lock and AccountManager;
     * subclasses supply the platform call in createRemoveFuture. The 5000 ms timeout bounds how
     * long a removal holds the write lock while waiting for the platform result.
     */
    abstract class RemoveAccountTask<B> extends LockedCallable<B> {
        private final Account account;

        public RemoveAccountTask(Account account) {
            super(5000, accountLock.writeLock());
            this.account = account;
        }

        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
        @NonNull
        @Override
        AccountManagerFuture<B> createFuture() {
            LOG.v("start remove");
            // The mark is written before the platform removal is requested, so it is on the
            // account even if that removal then fails.
            getAccountManager().setUserData(account, "mark_to_remove", "remove_it");
            return createRemoveFuture();
        }

        @Override
        void onCallFailed() {
            super.onCallFailed();
            // Runs only on the OperationCanceledException path of LockedCallable.call, not for I/O
            // or authenticator errors; this is the value deleteStaleAccounts later sweeps for.
            getAccountManager().setUserData(account, "account_key_deleted", "account_value_deleting_error");
        }

        @NonNull
        abstract AccountManagerFuture<B> createRemoveFuture();
    }

    private static class NamedThreadFactory implements ThreadFactory {

        /**
         * Incremented inside the synchronized newThread, so thread names are unique: thread#0,
         * thread#1 and so on.
         */
        private int threadCount;

        @Override
        public synchronized Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "AccountManagerWrapper thread#" + threadCount++);
        }
    }

    /**
     * Runs one platform AccountManager request under the given lock and blocks on its result. A
     * timeoutMs of 0 waits without limit; any other value, such as 5000, waits at most that many
     * milliseconds.
     */
    private abstract static class LockedCallable<B> implements Callable<B> {
        private final int timeoutMs;

        @NonNull
        private final Lock lock;

        protected LockedCallable(int timeoutMs, @NonNull Lock lock) {
            this.timeoutMs = timeoutMs;
            this.lock = lock;
        }

        @Override
        public B call() throws Exception {
            try {
                AccountManagerFuture<B> future = null;
                try {
                    // The lock stays held for the whole wait on the platform result, not only
                    // while the request is issued.
                    lock.lock();
                    future = createFuture();
                    if (timeoutMs == 0) {
                        return future.getResult();
                    } else {
                        return future.getResult(timeoutMs, TimeUnit.MILLISECONDS);
                    }
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                    if (future != null) {
                        future.cancel(true);
                    }
                    onCallFailed();
                    throw e;
                } catch (IOException | AuthenticatorException e) {
                    e.printStackTrace();
                    throw e;
                }
            } finally {
                lock.unlock();
            }
        }

        @NonNull
        abstract AccountManagerFuture<B> createFuture();

        void onCallFailed() {

        }
    }

    /**
     * Presents a FutureTask as an AccountManagerFuture, turning java.util.concurrent failures into
     * the exceptions that AccountManagerFuture callers handle.
     */
    private static class AccountFutureWrapper<B> implements AccountManagerFuture<B> {

        private final FutureTask<B> delegate;

        public AccountFutureWrapper(FutureTask<B> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return delegate.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return delegate.isCancelled();
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }

        @Override
        public B getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                return delegate.get();
            } catch (CancellationException e) {
                throw new OperationCanceledException(e);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                throw failure(e);
            }
        }

        @Override
        public B getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                return delegate.get(timeout, unit);
            } catch (CancellationException e) {
                throw new OperationCanceledException(e);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                throw failure(e);
            } catch (TimeoutException e) {
                e.printStackTrace();
                throw new OperationCanceledException(e);
            }
        }

        /**
         * Throws the task's own cancel, I/O or authenticator failure; any other failure becomes an
         * AuthenticatorException.
         */
        private static AuthenticatorException failure(Exception e)
                throws OperationCanceledException, IOException, AuthenticatorException {
            // Example: the callable throws IOException, FutureTask wraps it in ExecutionException,
            // and this rethrows the IOException itself. An InterruptedException normally has no
            // cause, so it comes back wrapped in a new AuthenticatorException for the caller to
            // throw.
            Throwable cause = e.getCause();
            if (cause instanceof OperationCanceledException) {
                throw (OperationCanceledException) cause;
            }
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof AuthenticatorException) {
                throw (AuthenticatorException) cause;
            }
            return new AuthenticatorException(e);
        }
    }

    /**
     * Removal task that drops itself from pendingRemovals when it completes, fails or is
     * cancelled, since FutureTask calls done() in all three cases.
     */
    private class RemoveFuture<B> extends FutureTask<B> {
        public RemoveFuture(Callable<B> callable) {
            super(callable);
        }

        @Override
        protected void done() {
            super.done();
            pendingRemovals.remove(this);
        }
    }
}
