/*
 * Sends one Activity_Start event to the activity's tracker, carrying the activity class's simple
 * name under the key "activity".
 */
package ru.pelraro.util;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsTracker;

/**
 * Reports screens to the application's analytics.
 */
public class AnalyticsManager {

    public static void reportActivityStart(Activity activity) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("activity", activity.getClass().getSimpleName());
        AnalyticsTracker.from(activity).trackEvent("Activity_Start", params);
    }
}
