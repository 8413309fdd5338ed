package ru.pelraro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Counts the started activities of the app: the listeners learn when the first one starts (the app
 * comes to the foreground) and when the last one stops (it goes to the background); it knows the
 * one in the foreground (resumed). Every screen but the PIN screens is under the protection, which
 * is on while a PIN is saved: such a screen that resumes while the app is locked shows the lock
 * screen first.
 */
public class AppForegroundTracker implements ProtectionLifecycleCallbacks {

    public interface Listener {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }

    private final Context mContext;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private int mStartedActivities;
    private Activity mResumed;

    public AppForegroundTracker(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public boolean isProtectionRequired(Activity activity) {
        return isProtectionEnabled() && isProtected(activity);
    }

    @Override
    public boolean isProtected(Activity activity) {
        return !(activity instanceof ProtectionSettingsActivity);
    }

    @Override
    public boolean isProtectionEnabled() {
        return CommonDataManager.from(mContext).hasPin();
    }

    @Override
    public void addCallback(Listener callback) {
        mListeners.add(callback);
    }

    @Override
    public void removeCallback(Listener callback) {
        mListeners.remove(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0) {
            for (Listener listener : mListeners) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--mStartedActivities == 0) {
            for (Listener listener : mListeners) {
                listener.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Whether the activity is the resumed one.
     */
    public boolean isActivityInForeground(Activity activity) {
        return activity == mResumed;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumed = activity;
        if (ProtectionSettingsActivity.isLocked() && isProtectionRequired(activity)) {
            // The screen came up while the app is locked: the lock screen comes in front of it (the
            // one already started, if there is one).
            activity.startActivity(ProtectionSettingsActivity.createLockIntent(activity)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mResumed) {
            mResumed = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
