package ru.pelraro.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Parameters added to every analytics event, such as the behaviour name of the configuration.
 * Configuration updates put them from other threads while events read them.
 */
public class AnalyticsParameters extends ConcurrentHashMap<String, String> {
}
