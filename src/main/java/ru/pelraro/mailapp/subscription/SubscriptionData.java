package ru.pelraro.mailapp.subscription;

/**
 * A subscription offer: its summary and how long it runs.
 */
public class SubscriptionData extends SubscriptionSummaryData {

    private final long duration;

    public SubscriptionData(String title, String subtitle, SubscriptionPeriod period, long duration) {
        super(title, subtitle, period);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
