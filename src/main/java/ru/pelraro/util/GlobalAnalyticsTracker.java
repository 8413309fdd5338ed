package ru.pelraro.util;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Sends each event to Flurry, which AnalyticsInitializer has started for the whole process.
 */
public class GlobalAnalyticsTracker extends AnalyticsTracker {
    @Override
    public void trackEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }
}
