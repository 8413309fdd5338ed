package ru.pelraro.mailapp.subscription;

/**
 * How often a subscription is paid for.
 */
public enum SubscriptionPeriod {
    MONTH, YEAR
}
