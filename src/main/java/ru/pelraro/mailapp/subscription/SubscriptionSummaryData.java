package ru.pelraro.mailapp.subscription;

/**
 * What a subscription offer is called and how often it is paid for.
 */
public class SubscriptionSummaryData {

    private final String title;
    private final String subtitle;
    private final SubscriptionPeriod period;

    public SubscriptionSummaryData(String title, String subtitle, SubscriptionPeriod period) {
        this.title = title;
        this.subtitle = subtitle;
        this.period = period;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public SubscriptionPeriod getPeriod() {
        return period;
    }
}
