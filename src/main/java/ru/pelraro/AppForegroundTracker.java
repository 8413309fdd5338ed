package ru.pelraro;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the application's activities and knows the one in the foreground (resumed).
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private Activity mResumed;

    public boolean isActivityInForeground(Activity activity) {
        return activity == mResumed;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumed = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mResumed) {
            mResumed = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
