package ru.pelraro.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method that reports analytics events. It is also the type of the application's analytics
 * service, under which the Locator holds it (see CompositeAnalytics).
 */
@Target(ElementType.METHOD)
public @interface Analytics {
}
