/*
 * Overwrites, per event name, a long in a private preferences file with the current wall-clock
 * time; the parameters are not used.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Keeps when each event was last reported, in milliseconds since the epoch.
 */
public class UsageAnalyticsTracker extends AnalyticsTracker {
    private final SharedPreferences mUsage;

    public UsageAnalyticsTracker(Context context) {
        mUsage = context.getSharedPreferences("analytics_usage", Context.MODE_PRIVATE);
    }

    @Override
    public void trackEvent(String event, Map<String, String> params) {
        // The device clock can be set back, so a stored time may be earlier than the one it
        // replaces.
        mUsage.edit().putLong(event, System.currentTimeMillis()).apply();
    }
}
