package com.google.android.gms.ads.formats;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for Google Mobile Ads' native ad (the ads SDK cannot be had here): the texts and images
 * of a served ad.
 */
public abstract class NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<Image> getImages();

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
