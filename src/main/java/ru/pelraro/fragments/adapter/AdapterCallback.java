package ru.pelraro.fragments.adapter;

/**
 * Told how the load of an ad ended.
 */
public interface AdapterCallback {

    void onAdLoaded();

    void onAdFailed();

    default void onInterstitialLoaded() {
        onAdLoaded();
    }

    default void onInterstitialLoadFailed() {
        onAdFailed();
    }
}
