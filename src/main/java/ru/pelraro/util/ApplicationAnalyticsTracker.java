/*
 * Keeps one int per event name in a private preferences file and adds one on each report; the
 * parameters are ignored.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Counts how often each event was reported since the application was installed.
 */
public class ApplicationAnalyticsTracker extends AnalyticsTracker {
    private final SharedPreferences mCounts;

    public ApplicationAnalyticsTracker(Context context) {
        mCounts = context.getSharedPreferences("analytics_application", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void trackEvent(String event, Map<String, String> params) {
        // Being synchronized keeps each read and write together, so two threads reporting the same
        // event on this tracker cannot both store the same old count plus one.
        mCounts.edit().putInt(event, mCounts.getInt(event, 0) + 1).apply();
    }
}
