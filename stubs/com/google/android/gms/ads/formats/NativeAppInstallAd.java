package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for Google Mobile Ads' app-install native ad (the ads SDK cannot be had here): an app's
 * icon, rating and store.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    private final Image icon;
    private final Double starRating;
    private final CharSequence store;

    protected NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images,
                                 Image icon, Double starRating, CharSequence store) {
        super(headline, body, callToAction, images);
        this.icon = icon;
        this.starRating = starRating;
        this.store = store;
    }

    public Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return starRating;
    }

    public CharSequence getStore() {
        return store;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
