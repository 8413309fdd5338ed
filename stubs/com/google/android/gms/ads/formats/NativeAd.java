package com.google.android.gms.ads.formats;

import android.net.Uri;
import android.view.View;

import java.util.List;

/**
 * Stand-in for Google Mobile Ads' native ad (the ads SDK cannot be had here): the texts and images
 * of a served ad, as the ads loader made it.
 */
public abstract class NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final List<Image> images;

    protected NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, List<Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.images = images;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public List<Image> getImages() {
        return images;
    }

    /** A click on one of the ad's asset views; the ads loader counts it. */
    protected void recordClick() {
    }

    /** Registers the asset views an ad view has when the ad is attached: a click on one is the ad's click. */
    void registerAssetViews(View... assetViews) {
        for (View view : assetViews) {
            if (view != null) {
                view.setOnClickListener(v -> recordClick());
            }
        }
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
