package ru.pelraro.fragments.adapter;

/**
 * One provider's full-screen ad: load asks the network for it, show shows a loaded one, cancel
 * drops it and its listener.
 */
public interface InterstitialsBinder {

    void load();

    void show();

    void cancel();
}
