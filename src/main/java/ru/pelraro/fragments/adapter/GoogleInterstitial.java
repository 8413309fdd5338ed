/*
 * Wraps one InterstitialAd for the placement of the interstitial's current entry. loadAd starts a
 * request only when none is running and none is ready. show displays the ad only once it has
 * loaded. The ad listener forwards load success and failure to the InterstitialListener unless the
 * interstitial was cancelled. It also logs analytics events tagged with the ad location and the
 * source "GOOGLE". Closing the ad clears both the base listener and the ad listener.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.BaseInterstitial;
import ru.pelraro.fragments.mailbox.InterstitialListener;
import ru.pelraro.mailbox.content.Interstitial;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Interstitial backed by the Google Mobile Ads InterstitialAd. It reports load results to the
 * InterstitialListener and logs view, error and click events.
 */
@LogConfig(logLevel = Level.D, logTag = "GoogleInterstitial")
public class GoogleInterstitial extends BaseInterstitial {

    private static final Log LOG = Log.getLog(GoogleInterstitial.class);
    /**
     * Built and configured once in the constructor, then reused by every loadAd and show call.
     */
    private final InterstitialAd interstitialAd;

    public GoogleInterstitial(Context context, Interstitial interstitial, InterstitialListener listener) {
        super(context, interstitial, listener);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(GoogleBannerBinder.getPlacementId(interstitial.getCurrent()));
        interstitialAd.setAdListener(new InterstitialAdListener());
    }

    @Override
    public void loadAd() {
        // Prevents a second request while one is running or an ad is already waiting to be shown.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            final AdRequest adRequest = new AdRequest.Builder().addTestDevice("BF2961DBABAEACED629FA55550F9EBBC").build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Analytics
    @Override
    public void show() {
        // Calling show before the ad has loaded displays nothing.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        final Context context = getContext();
        // The event is skipped when the context is AnalyticsAware or when the evaluator reports
        // the location as blocked. isBlocked is read from the same evaluator after evaluate has
        // run on the interstitial.
        final Map<String, String> map = new LinkedHashMap<String, String>();
        final BaseInterstitial.LocationEvaluator location = new BaseInterstitial.LocationEvaluator();
        map.put("adLocation", String.valueOf(location.evaluate(getInterstitial())));
        map.put("adSource", "GOOGLE");
        boolean blocked = location.isBlocked();
        if (!(context instanceof AnalyticsAware) && !blocked) {
            AnalyticsTracker.from(context).logEvent("Ad_Interstitial_View", map);
        }
    }

    @Override
    protected void clearListener() {
        super.clearListener();
        // Detaching the ad listener stops further ad callbacks from reaching this object.
        interstitialAd.setAdListener(null);
    }

    private class InterstitialAdListener extends AdListener {


        @Override
        public void onAdClosed() {
            LOG.d("onAdClosed");
            super.onAdClosed();
            // Closing the ad is the point where both listeners are released.
            clearListener();
        }

        @Analytics
        @Override
        public void onAdFailedToLoad(int errorCode) {
            LOG.d("onAdFailedToLoad " + errorCode);
            super.onAdFailedToLoad(errorCode);
            final InterstitialListener listener = getListener();
            // If there is no listener or the interstitial was cancelled, the failure is not
            // forwarded. The error event below is still logged, with the error code as
            // errorReason.
            if (listener != null && !isCancelled()) {
                listener.onInterstitialLoadFailed();
            }
            final Context context = getContext();
            final Map<String, String> map = new LinkedHashMap<String, String>();
            final BaseInterstitial.LocationEvaluator location = new BaseInterstitial.LocationEvaluator();
            map.put("adLocation", String.valueOf(location.evaluate(getInterstitial())));
            map.put("adSource", "GOOGLE");
            map.put("errorReason", String.valueOf(errorCode));
            boolean blocked = location.isBlocked();
            if (!(context instanceof AnalyticsAware) && !blocked) {
                AnalyticsTracker.from(context).logEvent("Ad_Interstitial_Error", map);
            }
        }

        @Override
        public void onAdLeftApplication() {
            LOG.d("onAdLeftApplication");
            super.onAdLeftApplication();
        }

        @Analytics
        @Override
        public void onAdOpened() {
            LOG.d("onAdOpened");
            super.onAdOpened();
            // An opened ad is reported under the Ad_Interstitial_Click_Action event name, and the
            // same blocking rules as show apply.
            final Context context = getContext();
            final Map<String, String> map = new LinkedHashMap<String, String>();
            final BaseInterstitial.LocationEvaluator location = new BaseInterstitial.LocationEvaluator();
            map.put("adLocation", String.valueOf(location.evaluate(getInterstitial())));
            map.put("adSource", "GOOGLE");
            boolean blocked = location.isBlocked();
            if (!(context instanceof AnalyticsAware) && !blocked) {
                AnalyticsTracker.from(context).logEvent("Ad_Interstitial_Click_Action", map);
            }
        }

        @Override
        public void onAdLoaded() {
            LOG.d("onAdLoaded");
            super.onAdLoaded();
            final InterstitialListener listener = getListener();
            // Load success is forwarded under the same conditions as a failure, with no analytics
            // event.
            if (listener != null && !isCancelled()) {
                listener.onInterstitialLoaded();
            }
        }
    }
}
