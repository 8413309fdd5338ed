package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for Firebase Performance's app-start trace (not served here): each launcher activity
 * step is written to the Android log with the time since boot.
 */
public class AppStartTrace {

    public static void setLauncherActivityOnCreateTime(String activity) {
        log(activity, "onCreate");
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        log(activity, "onStart");
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        log(activity, "onResume");
    }

    private static void log(String activity, String step) {
        Log.i("AppStartTrace", activity + " " + step + " " + SystemClock.elapsedRealtime());
    }
}
