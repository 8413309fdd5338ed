/*
 * Holds the context, the ad description and a listener for subclasses, which implement loadAd;
 * load simply delegates to it. cancel marks the ad cancelled and drops the listener, so after
 * cancel getListener returns null and a subclass must check for it. LocationEvaluator records, on
 * each evaluate call, whether the latest interstitial had no location.
 */
package ru.pelraro.fragments;

import android.content.Context;

import ru.pelraro.fragments.adapter.InterstitialsBinder;
import ru.pelraro.fragments.mailbox.InterstitialListener;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Interstitial;

/**
 * A provider's full-screen ad that reports its load to a listener until it is cancelled.
 */
public abstract class BaseInterstitial implements InterstitialsBinder {

    private final Context context;
    private final Interstitial interstitial;
    /**
     * Not final: cancel and clearListener set it to null.
     */
    private InterstitialListener listener;
    private boolean cancelled;

    protected BaseInterstitial(Context context, Interstitial interstitial, InterstitialListener listener) {
        this.context = context;
        this.interstitial = interstitial;
        this.listener = listener;
    }

    public abstract void loadAd();

    @Override
    public void load() {
        loadAd();
    }

    @Override
    public void cancel() {
        cancelled = true;
        clearListener();
    }

    protected void clearListener() {
        listener = null;
    }

    protected Context getContext() {
        return context;
    }

    protected Interstitial getInterstitial() {
        return interstitial;
    }

    protected InterstitialListener getListener() {
        return listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The location of an interstitial for the analytics; an interstitial of no known location
     * is blocked from them.
     */
    public static class LocationEvaluator {
        private boolean blocked;

        public Object evaluate(Interstitial interstitial) {
            Advertising.Location location = interstitial.getLocation();
            // Overwritten on every call, so isBlocked tells only about the latest interstitial
            // evaluated.
            blocked = location == null;
            return location;
        }

        public boolean isBlocked() {
            return blocked;
        }
    }
}
