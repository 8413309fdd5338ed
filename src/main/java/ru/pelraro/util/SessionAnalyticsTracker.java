package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Counts how often each event was reported in the current session, which begins when the
 * application starts; the counts of the last session stay until then.
 */
public class SessionAnalyticsTracker extends AnalyticsTracker {
    private final SharedPreferences mCounts;

    public SessionAnalyticsTracker(Context context) {
        mCounts = context.getSharedPreferences("analytics_session", Context.MODE_PRIVATE);
        mCounts.edit().clear().apply();
    }

    @Override
    public synchronized void trackEvent(String event, Map<String, String> params) {
        mCounts.edit().putInt(event, mCounts.getInt(event, 0) + 1).apply();
    }
}
