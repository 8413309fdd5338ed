package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' full-screen ad (the ads SDK and its ad server cannot be had
 * here): no ad is ever served, so a load ends, on the main thread, in onAdFailedToLoad with
 * ERROR_CODE_NO_FILL, and show has nothing to show. The answer comes at once, or after the time the
 * run registers on the ad unit (registerLoadTime).
 */
public class InterstitialAd {

    private static final Map<String, Long> LOAD_TIMES = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    /** A load of the unit is answered after this many ms. */
    public static synchronized void registerLoadTime(String adUnitId, long millis) {
        LOAD_TIMES.put(adUnitId, millis);
    }

    private static synchronized long loadTime(String adUnitId) {
        Long millis = LOAD_TIMES.get(adUnitId);
        return millis == null ? 0 : millis;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit id must be set before loadAd");
        }
        loading = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        }, loadTime(adUnitId));
    }

    public void show() {
    }
}
