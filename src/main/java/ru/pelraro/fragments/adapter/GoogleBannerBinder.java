package ru.pelraro.fragments.adapter;

import ru.pelraro.mailbox.content.AdsProvider;

/**
 * The Google ads of a provider.
 */
public final class GoogleBannerBinder {

    private GoogleBannerBinder() {
    }

    /**
     * The Google ad unit of the provider.
     */
    public static String getPlacementId(AdsProvider provider) {
        return provider.getPlacementId();
    }
}
