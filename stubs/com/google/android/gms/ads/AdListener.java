package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener (the ads SDK cannot be had here): told how a load or
 * a shown ad went; every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
