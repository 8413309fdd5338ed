package ru.pelraro.fragments.mailbox;

import ru.pelraro.fragments.adapter.AdapterCallback;

/**
 * Told by an interstitial how its load ended.
 */
public interface InterstitialListener extends AdapterCallback {

	void onRefreshRequested();
}
