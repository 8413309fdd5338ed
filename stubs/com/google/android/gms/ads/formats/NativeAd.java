package com.google.android.gms.ads.formats;

import android.net.Uri;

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

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
