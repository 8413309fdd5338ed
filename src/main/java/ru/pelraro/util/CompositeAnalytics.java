/*
 * Sends each event to the trackers registered through addTracker, after merging the shared
 * AnalyticsParameters into a copy of the event's own parameters.
 */
package ru.pelraro.util;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;

/**
 * The application's analytics: each event, with the common parameters added, goes to every
 * tracker in the order they were added.
 */
public class CompositeAnalytics extends AnalyticsTracker implements Analytics {
    private final AnalyticsParameters mParameters;
    /**
     * CopyOnWriteArrayList lets addTracker run while another thread loops in trackEvent; that loop
     * sees the list as it was when the loop began.
     */
    private final List<AnalyticsTracker> mTrackers = new CopyOnWriteArrayList<AnalyticsTracker>();

    public CompositeAnalytics(AnalyticsParameters parameters) {
        mParameters = parameters;
    }

    public void addTracker(AnalyticsTracker tracker) {
        mTrackers.add(tracker);
    }

    @Override
    public void trackEvent(String event, Map<String, String> params) {
        Map<String, String> all = new LinkedHashMap<String, String>(params);
        // The common parameters go in last, so they win on a clash: event {screen=a} with common
        // {screen=b} reaches the trackers as {screen=b}. The caller's map is copied and left
        // unchanged.
        all.putAll(mParameters);
        for (AnalyticsTracker tracker : mTrackers) {
            tracker.trackEvent(event, all);
        }
    }

    /**
     * Required because Analytics brings in Annotation's annotationType; it reports Analytics
     * itself.
     */
    @Override
    public Class<? extends Annotation> annotationType() {
        return Analytics.class;
    }
}
