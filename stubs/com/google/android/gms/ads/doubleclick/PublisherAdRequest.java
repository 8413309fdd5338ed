package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

/**
 * Stand-in for Google Ad Manager's ad request (the ads SDK cannot be had here): its custom
 * targeting.
 */
public class PublisherAdRequest {

    private final Bundle customTargeting;

    private PublisherAdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public static class Builder {
        private final Bundle customTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(customTargeting);
        }
    }
}
