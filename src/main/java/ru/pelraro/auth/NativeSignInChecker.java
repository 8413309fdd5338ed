/*
 * Decides whether native sign-in may be used. Both Google Play services must report SUCCESS and
 * the "use_native_signin_pref" preference must be on. The preference check is skipped when Play
 * services is unavailable.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

class NativeSignInChecker {
    public static boolean isNativeSignInAvailable(Context context) {
        return isGooglePlayAvailable(context) && isNativeSignInEnabled(context);
    }

    private static boolean isGooglePlayAvailable(Context context) {
        // Any result other than SUCCESS, such as missing or outdated services, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    private static boolean isNativeSignInEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so native sign-in is on until the preference is explicitly set to
        // false.
        return preferences.getBoolean("use_native_signin_pref", true);
    }
}
