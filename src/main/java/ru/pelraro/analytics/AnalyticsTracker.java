package ru.pelraro.analytics;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Locator;

/**
 * Receives analytics events: a name and its parameters. from(context) gives the application's
 * analytics service, which hands each event on to all its trackers.
 */
public abstract class AnalyticsTracker {

    public static AnalyticsTracker from(Context context) {
        return (AnalyticsTracker) Locator.from(context).locate(Analytics.class);
    }

    public static AnalyticsTracker getInstance(Context context) {
        return from(context);
    }

    public abstract void trackEvent(String event, Map<String, String> params);

    public void sendEvent(String event, Map<String, String> params) {
        trackEvent(event, params);
    }

    public void logEvent(String event, Map<String, String> params) {
        trackEvent(event, params);
    }

    public void send(String event, Map<String, String> params) {
        trackEvent(event, params);
    }

    public void track(String event, Map<String, String> params) {
        trackEvent(event, params);
    }

    public void track(Enum<?> useCase, String id) {
        trackUseCase(useCase, id);
    }

    /**
     * Reports that a step of a use case was reached, for the item with the given id: an event
     * named after the step.
     */
    public void trackUseCase(Enum<?> useCase, String id) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", id);
        trackEvent(useCase.name(), params);
    }
}
