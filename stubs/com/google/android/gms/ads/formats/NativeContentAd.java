package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for Google Mobile Ads' content native ad (the ads SDK cannot be had here): an
 * advertiser's logo and name.
 */
public abstract class NativeContentAd extends NativeAd {

    private final Image logo;
    private final CharSequence advertiser;

    protected NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images,
                              Image logo, CharSequence advertiser) {
        super(headline, body, callToAction, images);
        this.logo = logo;
        this.advertiser = advertiser;
    }

    public Image getLogo() {
        return logo;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
