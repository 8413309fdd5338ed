package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads' content native ad (the ads SDK cannot be had here): an
 * advertiser's logo and name.
 */
public abstract class NativeContentAd extends NativeAd {

    public abstract Image getLogo();

    public abstract CharSequence getAdvertiser();
}
