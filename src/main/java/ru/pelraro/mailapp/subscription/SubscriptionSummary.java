/*
 * Adapts a SubscriptionSummaryData into the item used by the subscription-summary settings screen,
 * keeping title, subtitle and period in final fields; unlike the details item it carries no
 * duration.
 */
package ru.pelraro.mailapp.subscription;

import ru.pelraro.fragments.settings.SubscriptionSummarySettings;

public class SubscriptionSummary implements SubscriptionSummarySettings.Item {

    private final String title;
    private final String subtitle;
    private final SubscriptionPeriod period;

    /**
     * Each value is read from the source once, so the item keeps what the source reported at
     * construction time.
     */
    public SubscriptionSummary(SubscriptionSummaryData subscriptionSummaryData) {
        this.title = subscriptionSummaryData.getTitle();
        this.subtitle = subscriptionSummaryData.getSubtitle();
        this.period = subscriptionSummaryData.getPeriod();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public SubscriptionPeriod getPeriod() {
        return period;
    }
}
