package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads' app-install native ad (the ads SDK cannot be had here): an app's
 * icon, rating and store.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    public abstract Image getIcon();

    public abstract Double getStarRating();

    public abstract CharSequence getStore();
}
