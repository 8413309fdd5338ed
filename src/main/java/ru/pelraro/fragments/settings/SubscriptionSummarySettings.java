package ru.pelraro.fragments.settings;

import ru.pelraro.mailapp.subscription.SubscriptionPeriod;

/**
 * The settings entry of a subscription's summary.
 */
public class SubscriptionSummarySettings {

    /**
     * What the entry shows.
     */
    public interface Item {
        String getTitle();

        String getSubtitle();

        SubscriptionPeriod getPeriod();
    }
}
