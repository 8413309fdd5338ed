/*
 * Stores, per event name, the map's toString in a private preferences file. Each report replaces
 * the previous one, and apply writes to disk in the background.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Keeps the parameters of the latest report of each event.
 */
public class EventAnalyticsTracker extends AnalyticsTracker {
    private final SharedPreferences mEvents;

    public EventAnalyticsTracker(Context context) {
        mEvents = context.getSharedPreferences("analytics_events", Context.MODE_PRIVATE);
    }

    @Override
    public void trackEvent(String event, Map<String, String> params) {
        mEvents.edit().putString(event, params.toString()).apply();
    }
}
