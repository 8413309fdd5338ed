package ru.pelraro.analytics;

/**
 * The same placeholder as AnalyticsAware, under the name some callers use.
 */
public class DummyContext extends AnalyticsAware {
}
