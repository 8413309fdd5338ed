/*
 * Each map entry becomes a string extra in a fresh Bundle, which goes with the event name to the
 * FirebaseAnalytics instance passed in.
 */
package ru.pelraro.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Sends each event to Firebase Analytics, its parameters as a Bundle.
 */
public class FirebaseAnalyticsTracker extends AnalyticsTracker {
    private final FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsTracker(FirebaseAnalytics firebaseAnalytics) {
        mFirebaseAnalytics = firebaseAnalytics;
    }

    @Override
    public void trackEvent(String event, Map<String, String> params) {
        Bundle bundle = new Bundle();
        // Values stay strings even when they hold numbers, since the map carries only strings.
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
