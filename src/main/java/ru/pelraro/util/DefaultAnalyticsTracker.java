/*
 * Logs each event at info level under the tag Analytics, as the event name, a space, then the
 * parameter map's toString.
 */
package ru.pelraro.util;

import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Writes each event to the application's log.
 */
@LogConfig(logTag = "Analytics", logLevel = Level.I)
public class DefaultAnalyticsTracker extends AnalyticsTracker {
    private static final Log LOG = Log.getLog(DefaultAnalyticsTracker.class);

    @Override
    public void trackEvent(String event, Map<String, String> params) {
        LOG.i(event + " " + params);
    }
}
