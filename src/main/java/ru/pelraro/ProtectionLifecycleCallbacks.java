/*
 * Activity lifecycle callbacks that also report whether an activity needs or has protection and
 * whether protection is enabled, and accept foreground-tracker listeners.
 */
package ru.pelraro;

import android.app.Activity;
import android.app.Application;

public interface ProtectionLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    boolean isProtectionRequired(Activity activity);

    boolean isProtected(Activity activity);

    boolean isProtectionEnabled();

    void addCallback(AppForegroundTracker.Listener callback);

    void removeCallback(AppForegroundTracker.Listener callback);

}
