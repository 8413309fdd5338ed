package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check, which cannot be had here: this host has
 * no Play services, so it answers SERVICE_MISSING unless a test sets another status (setStatus).
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int sStatus = ConnectionResult.SERVICE_MISSING;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public static void setStatus(int status) {
        sStatus = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return sStatus;
    }
}
