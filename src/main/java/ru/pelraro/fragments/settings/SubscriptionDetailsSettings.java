package ru.pelraro.fragments.settings;

import ru.pelraro.mailapp.subscription.SubscriptionPeriod;

/**
 * The settings entry of a subscription's details.
 */
public class SubscriptionDetailsSettings {

    /**
     * What the entry shows.
     */
    public interface Item {
        String getTitle();

        String getSubtitle();

        SubscriptionPeriod getPeriod();

        long getDuration();
    }
}
