package ru.pelraro.analytics;

import android.content.ContextWrapper;

/**
 * Stands in for the activity while a fragment is not added: callers check for it and then send no
 * event. It has no base context, so it must never be used as a real Context.
 */
public class AnalyticsAware extends ContextWrapper {
    public AnalyticsAware() {
        super(null);
    }
}
