/*
 * Adapts a SubscriptionData into the item shape the subscription-details settings screen uses.
 * Title, subtitle, period and duration are copied once at construction into final fields, and the
 * four overridden getters return them unchanged.
 */
package ru.pelraro.mailapp.subscription;

import ru.pelraro.fragments.settings.SubscriptionDetailsSettings;

public class SubscriptionDetails implements SubscriptionDetailsSettings.Item {

    private final String title;
    private final String subtitle;
    private final SubscriptionPeriod period;
    private final long duration;

    /**
     * The source is read only here, so values it reports later are not seen by this item; a null
     * argument throws NullPointerException on the first getter call.
     */
    public SubscriptionDetails(SubscriptionData subscriptionData) {
        this.title = subscriptionData.getTitle();
        this.subtitle = subscriptionData.getSubtitle();
        this.period = subscriptionData.getPeriod();
        this.duration = subscriptionData.getDuration();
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

    @Override
    public long getDuration() {
        return duration;
    }
}
