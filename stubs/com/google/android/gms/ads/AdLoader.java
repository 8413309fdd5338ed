package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' native-ad loader (the ads SDK and its ad server cannot be had
 * here): the run registers the ads of an ad unit (registerAppInstallAd, registerContentAd), and a
 * load of the unit hands them back in turn, each made into a native ad of a kind the loader asks
 * for, told on the main thread. A unit with no such ad registered ends in onAdFailedToLoad with
 * ERROR_CODE_NO_FILL. The clicks on its ads' tracked asset views are counted (clicks).
 */
public class AdLoader {

    private static final Map<String, List<Registered>> REGISTERED = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private NativeContentAd.OnContentAdLoadedListener contentListener;
    private AdListener adListener;

    private AdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** An app-install ad of the unit: its texts, image and icon (uris, or null) and the app's rating and store. */
    public static void registerAppInstallAd(String adUnitId, String headline, String body, String callToAction,
                                            String imageUri, String iconUri, double starRating, String store) {
        register(adUnitId, new Registered(true, headline, body, callToAction, imageUri, iconUri, starRating, store));
    }

    /** A content ad of the unit: its texts, image and logo (uris, or null) and the advertiser. */
    public static void registerContentAd(String adUnitId, String headline, String body, String callToAction,
                                         String imageUri, String logoUri, String advertiser) {
        register(adUnitId, new Registered(false, headline, body, callToAction, imageUri, logoUri, null, advertiser));
    }

    private static synchronized void register(String adUnitId, Registered ad) {
        if (!REGISTERED.containsKey(adUnitId)) {
            REGISTERED.put(adUnitId, new ArrayList<Registered>());
        }
        REGISTERED.get(adUnitId).add(ad);
    }

    /** The unit's next registered ad of a kind asked for, made into a native ad; null when there is none. */
    private static synchronized NativeAd next(String adUnitId, boolean appInstall, boolean content) {
        List<Registered> ads = REGISTERED.get(adUnitId);
        for (int i = 0; ads != null && i < ads.size(); i++) {
            Registered ad = ads.remove(0);
            ads.add(ad);
            if (ad.appInstall ? appInstall : content) {
                return ad.toNativeAd();
            }
        }
        return null;
    }

    /** The clicks on the tracked asset views of the unit's ads. */
    public static synchronized int clicks(String adUnitId) {
        List<Registered> ads = REGISTERED.get(adUnitId);
        int clicks = 0;
        for (int i = 0; ads != null && i < ads.size(); i++) {
            clicks += ads.get(i).clicks;
        }
        return clicks;
    }

    public void loadAd(AdRequest request) {
        final NativeAd ad = next(adUnitId, appInstallListener != null, contentListener != null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad instanceof NativeAppInstallAd) {
                    appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else if (ad instanceof NativeContentAd) {
                    contentListener.onContentAdLoaded((NativeContentAd) ad);
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private final AdLoader loader;

        public Builder(Context context, String adUnitId) {
            loader = new AdLoader(adUnitId);
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            loader.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            loader.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }

    /** The data of a registered ad: an app-install ad's icon and store, or a content ad's logo and advertiser. */
    private static class Registered {
        final boolean appInstall;
        final String headline;
        final String body;
        final String callToAction;
        final String imageUri;
        final String iconOrLogoUri;
        final Double starRating;
        final String storeOrAdvertiser;
        int clicks;

        Registered(boolean appInstall, String headline, String body, String callToAction, String imageUri,
                   String iconOrLogoUri, Double starRating, String storeOrAdvertiser) {
            this.appInstall = appInstall;
            this.headline = headline;
            this.body = body;
            this.callToAction = callToAction;
            this.imageUri = imageUri;
            this.iconOrLogoUri = iconOrLogoUri;
            this.starRating = starRating;
            this.storeOrAdvertiser = storeOrAdvertiser;
        }

        NativeAd toNativeAd() {
            List<NativeAd.Image> images = imageUri == null ? Collections.<NativeAd.Image>emptyList()
                    : Collections.singletonList(image(imageUri));
            return appInstall
                    ? new NativeAppInstallAd(headline, body, callToAction, images, image(iconOrLogoUri), starRating, storeOrAdvertiser) {
                        @Override
                        protected void recordClick() {
                            clicks++;
                        }
                    }
                    : new NativeContentAd(headline, body, callToAction, images, image(iconOrLogoUri), storeOrAdvertiser) {
                        @Override
                        protected void recordClick() {
                            clicks++;
                        }
                    };
        }

        private static NativeAd.Image image(String uri) {
            if (uri == null) {
                return null;
            }
            final Uri parsed = Uri.parse(uri);
            return new NativeAd.Image() {
                @Override
                public Uri getUri() {
                    return parsed;
                }
            };
        }
    }
}
