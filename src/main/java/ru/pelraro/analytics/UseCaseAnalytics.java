package ru.pelraro.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method that reports a step of a use case (AnalyticsTracker.trackUseCase).
 */
@Target(ElementType.METHOD)
public @interface UseCaseAnalytics {
}
