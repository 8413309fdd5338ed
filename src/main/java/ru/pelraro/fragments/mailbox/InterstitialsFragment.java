/*
 * Runs an interstitial ad as a headless fragment driven by the Status state machine. setStatus
 * stores the new state and calls its impl, which may call setStatus again, so transitions chain
 * synchronously. onCreate enters LOADING_DATA, which requests the ad data; a SelectInterstitial
 * result comes back through onSingleComplete. LOADING_ADS then walks the interstitial's providers
 * one at a time, and the binder's callbacks move the fragment to READY, the next provider or
 * RETURN. Two runnables on a main-thread Handler enforce the overall and per-provider timeouts and
 * are removed on detach, and RETURN reports completion to the host's Callback.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.Arrays;
import java.util.concurrent.Callable;

import ru.pelraro.CommandChainBuilder;
import ru.pelraro.MailApplication;
import ru.pelraro.fragments.adapter.InterstitialsBinder;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.SingleCommandListener;
import ru.pelraro.mailbox.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.database.SelectInterstitial;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Interstitial;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "InterstitialsFragment")
public class InterstitialsFragment extends Fragment implements InterstitialListener, SingleCommandListener {


    private static final Log log = Log.getLog(InterstitialsFragment.class);
    private static final String INTERSTITIAL_PARAMS = "interstitial_params";
    private static final String LOAD_IMMEDIATELY = "load_immediately";
    private static final String START_TIME = "start_time";
    private static final String INTERSTITIAL_FRAGMENT_TAG = "INTERSTITIAL";

    /**
     * Bound to the main looper, so timeout runnables and the state changes they trigger run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Fires after a provider's delay timeout: cancels that provider's binder and treats it as
     * failed, which advances to the next provider through onAdFailed and LOADING_ADS.
     */
    private final Runnable cancelBinderRunnable = new Runnable() {
        @Override
        public void run() {
            log.d("mBinder.cancel()");
            binder.cancel();
            onAdFailed();
        }
    };

    /**
     * Overall deadline, first armed for 1000 ms after the data request in loadData, then re-armed
     * with the interstitial's remaining time once data has loaded; when it fires the fragment
     * becomes FAILED.
     */
    private final Runnable failRunnable = new Runnable() {
        @Override
        public void run() {
            setStatus(Status.FAILED);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created; displaying the ad is left to the binder's show call in SHOWN.
        return null;
    }

    public interface Callback {
        void onInterstitialFinished();
    }

    /**
     * Changed only through setStatus, so every change runs the new state's impl.
     */
    private Status status = Status.EMPTY;
    @Nullable
    private Interstitial interstitial;
    private InterstitialsBinder binder;
    /**
     * Taken from the START_TIME argument rather than from when onCreate ran, so the interstitial
     * timeout also counts the time before the fragment was added.
     */
    private long loadStartTime;
    private Callback callback;
    /**
     * Set only by onActivityResumed and not reset in this class; READY shows at once only when
     * this is true.
     */
    private boolean resumed;

    public static InterstitialsFragment newInstance(InterstitialAdvertisingContentInfo adsLinks, boolean showIfReady) {
        InterstitialsFragment fragment = new InterstitialsFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTERSTITIAL_PARAMS, adsLinks);
        args.putBoolean(LOAD_IMMEDIATELY, showIfReady);
        // Stored in the arguments so the timeout budget is measured from creation and survives
        // fragment recreation.
        args.putLong(START_TIME, System.currentTimeMillis());
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(final BaseMailActivity activity, final InterstitialAdvertisingContentInfo info, final boolean loadImmediately) {
        // Interstitials are enabled only for a particular build flavor
        boolean enabledForBuild = false;
        if (enabledForBuild && BaseSettingsActivity.isAdsEnabled(activity)) {
            Callable<Void> showFragment = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    InterstitialsFragment fragment = newInstance(info, loadImmediately);
                    activity.addFragment(fragment, INTERSTITIAL_FRAGMENT_TAG);
                    return null;
                }
            };
            new CommandChainBuilder.Builder<>(activity)
                    .addAction(ConnectionQuality.GOOD, showFragment)
                    .build().run();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entering LOADING_DATA immediately reads START_TIME and requests the data, so the
        // arguments must already be set, as newInstance does.
        setStatus(Status.LOADING_DATA);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing Callback is recorded, and RETURN calls callback without
        // checking it.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes both pending runnables so neither acts on a detached fragment.
        cancelTimeouts();
    }

    private void postTimeout(Runnable runnable, long time) {
        log.d("postTimeout " + time);
        // Removing first keeps at most one pending copy, so re-arming replaces the old deadline
        // instead of adding a second one.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, time);
    }

    private void cancelTimeouts() {
        handler.removeCallbacks(cancelBinderRunnable);
        handler.removeCallbacks(failRunnable);
    }

    private void setStatus(Status newStatus) {
        log.d("change status to " + newStatus);
        status = newStatus;
        // impl may call setStatus again, for example LOADING_ADS to FAILED to RETURN, so once the
        // outermost call returns, status holds the last state reached.
        newStatus.impl(this);
    }

    /**
     * Lets the host show a loaded ad on demand; in any state other than READY, including while
     * loading, it does nothing and returns false.
     */
    public boolean showIfReady() {
        if (status == Status.READY) {
            setStatus(Status.SHOWN);
            return true;
        }
        return false;
    }

    private void loadData() {
        Bundle arguments = getArguments();
        InterstitialAdvertisingContentInfo adsContentParams = (InterstitialAdvertisingContentInfo) arguments.getSerializable(INTERSTITIAL_PARAMS);
        try {
            MailApplication application = (MailApplication) getActivity().getApplication();
            // This fragment is registered as the listener for the command's completion, so the
            // result arrives in onSingleComplete.
            application.getDataManager().getAdsManager().refresh(adsContentParams)
                    .withSingleCommandCompleteListener(this)
                    .withoutAuthorizedAccessCheck()
                    .withoutDataManagerCheck()
                    .withoutAllFoldersAccessCheck()
                    .load();
            // Gives the data request 1000 ms before failRunnable marks the fragment FAILED;
            // onDataLoaded replaces this with the remaining interstitial time.
            postTimeout(failRunnable, 1000);
        } catch (AccessibilityException e) {
            throw new RuntimeException("Wtf ???", e);
        }
    }

    @Override
    public void onAdLoaded() {
        // Both deadlines are dropped so neither can fail the fragment or cancel a binder whose ad
        // is ready.
        cancelTimeouts();
        setStatus(Status.READY);
    }

    @Override
    public void onAdFailed() {
        // Drops the failed provider's delay timeout, so it cannot cancel the next provider.
        handler.removeCallbacks(cancelBinderRunnable);
        // LOADING_ADS moves on to the next provider, or to FAILED when moveToNext returns false.
        setStatus(Status.LOADING_ADS);
    }

    @Override
    public void onRefreshRequested() {
        // A refresh request from the binder ends the interstitial at once through RETURN.
        setStatus(Status.RETURN);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onSingleComplete(MailCommand<?, T> command, T result) {
        if (command instanceof SelectInterstitial && result instanceof AsyncDbHandler.CommonResponse) {
            final AsyncDbHandler.CommonResponse<Interstitial, Integer> response = (AsyncDbHandler.CommonResponse<Interstitial, Integer>) result;
            // Results are ignored unless the fragment is still in LOADING_DATA, so a response
            // arriving after the deadline has set FAILED changes nothing.
            switch (status) {
                case LOADING_DATA:
                    onLoadResult(response);
                    break;
            }
        }
    }

    private void onLoadResult(AsyncDbHandler.CommonResponse<Interstitial, Integer> response) {
        // A failed data query drops the deadline and ends the flow through RETURN.
        if (response.isFailed()) {
            cancelTimeouts();
            setStatus(Status.RETURN);
        } else {
            onDataLoaded(response);
        }
    }

    private void onDataLoaded(AsyncDbHandler.CommonResponse<Interstitial, Integer> response) {
        interstitial = response.getItem();
        // Example: created at 10000 ms with a 3000 ms timeout and data arriving at 11500 ms, 1500
        // ms remain and become the new failRunnable delay.
        if (hasTimeRemaining()) {
            final long timeRemains = getTimeRemaining();
            log.d("onDataLoadedOk, timeRemains : " + timeRemains);
            postTimeout(failRunnable, timeRemains);
            setStatus(Status.LOADING_ADS);
        } else {
            cancelTimeouts();
            setStatus(Status.RETURN);
        }
    }

    private void loadProviders(Interstitial interstitial) {
        final AdsProvider current = interstitial.getCurrent();
        // No current provider, a detached fragment or an exhausted budget ends the flow instead of
        // creating a binder.
        if (current == null || getContext() == null || !hasTimeRemaining()) {
            setStatus(Status.RETURN);
        } else {
            // The binder is created from the current provider's type with this fragment as the
            // listener argument, so its outcome can come back through onAdLoaded, onAdFailed or
            // onRefreshRequested.
            binder = interstitial.getCurrent().getType().getBinderFactory()
                    .createInterstitialsBinder(getActivity(), interstitial, this);
            binder.load();
            // A delay timeout of zero or less leaves the provider with no limit of its own; only
            // the overall failRunnable deadline applies.
            if (current.getDelayTimeout() > 0) {
                postTimeout(cancelBinderRunnable, current.getDelayTimeout());
            }
        }
    }

    private boolean hasTimeRemaining() {
        return getTimeRemaining() > 0;
    }

    /**
     * Three cases: no interstitial yet gives 0; a timeout of zero or less gives Integer.MAX_VALUE,
     * treated as unlimited; otherwise start time plus timeout minus now, which turns negative once
     * the deadline has passed.
     */
    private long getTimeRemaining() {
        long result = 0;
        if (interstitial == null) {
            log.d("mInterstitial == null");
        } else if (interstitial.getTimeout() <= 0) {
            log.d("mInterstitial.getTimeout() <= 0");
            result = Integer.MAX_VALUE;
        } else {
            log.d("mTotalLoadTime = " + loadStartTime);
            log.d("mInterstitial.getTimeout() = " + interstitial.getTimeout());
            final long timeMillis = System.currentTimeMillis();
            log.d("timeMillis = " + timeMillis);
            result = loadStartTime + interstitial.getTimeout() - timeMillis;
            log.d("else result = " + result);
        }
        return result;
    }

    private boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Called by the host on resume; an ad that reached READY while it could not be shown is shown
     * now.
     */
    public void onActivityResumed() {
        resumed = true;
        if (status == Status.READY) {
            setStatus(Status.SHOWN);
        }
    }

    /**
     * setStatus runs each constant's impl on entry, and several impls move straight on to another
     * state.
     */
    enum Status {
        EMPTY {
            @Override
            void impl(InterstitialsFragment fragment) {

            }
        },
        LOADING_DATA {
            @Override
            void impl(InterstitialsFragment fragment) {
                log.d("loading data from DB");
                fragment.loadStartTime = fragment.getArguments().getLong(START_TIME);
                fragment.loadData();
            }
        },
        LOADING_ADS {
            @Override
            void impl(InterstitialsFragment fragment) {
                Interstitial interstitial = fragment.interstitial;
                if (interstitial == null) {
                    fragment.setStatus(Status.FAILED);
                } else {
                    // moveToNext advances the interstitial's provider cursor; when it returns
                    // false the state becomes FAILED instead of loading another provider.
                    final boolean moveToNext = interstitial.moveToNext();
                    log.d("moveToNext : " + moveToNext);
                    log.d("Providers : " + Arrays.toString(interstitial.getProviders().toArray()));
                    if (moveToNext) {
                        fragment.loadProviders(interstitial);
                    } else {
                        fragment.setStatus(Status.FAILED);
                    }
                }
            }
        },
        READY {
            @Override
            void impl(InterstitialsFragment fragment) {
                // Without LOAD_IMMEDIATELY, or before the activity has resumed, READY waits for
                // showIfReady or onActivityResumed.
                if (fragment.getArguments().getBoolean(LOAD_IMMEDIATELY) && fragment.isActivityResumed()) {
                    // An expired budget or an activity not in the foreground turns the ready ad
                    // into a failure instead of showing it late.
                    if (!fragment.hasTimeRemaining() || !canShowActivity(fragment.getActivity())) {
                        fragment.setStatus(Status.FAILED);
                    } else {
                        fragment.setStatus(Status.SHOWN);
                    }
                }
            }

            private boolean canShowActivity(@Nullable Activity activity) {
                if (activity != null) {
                    return ((MailApplication) activity.getApplication()).getLifecycleHandler()
                            .isActivityInForeground(activity);
                }
                return false;
            }
        },
        SHOWN {
            @Override
            void impl(InterstitialsFragment fragment) {
                // Relies on loadProviders having created binder before the fragment reached READY.
                fragment.binder.show();
            }
        },
        FAILED {
            @Override
            void impl(InterstitialsFragment fragment) {
                // Pending timeouts are removed, so none can restart loading or report again.
                fragment.cancelTimeouts();
                // binder is null when the fragment fails before any provider was loaded, for
                // example when the data deadline fires.
                InterstitialsBinder binder = fragment.binder;
                if (binder != null) {
                    binder.cancel();
                }
                Bundle arguments = fragment.getArguments();
                // Only a fragment created with LOAD_IMMEDIATELY reports completion on failure;
                // otherwise it stays FAILED and showIfReady returns false.
                if (arguments.getBoolean(LOAD_IMMEDIATELY)) {
                    fragment.setStatus(Status.RETURN);
                }
            }
        },
        RETURN {
            @Override
            void impl(InterstitialsFragment fragment) {
                fragment.callback.onInterstitialFinished();
            }
        };

        abstract void impl(InterstitialsFragment fragment);
    }
}
