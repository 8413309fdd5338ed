package com.my.target.nativeads;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the myTarget ads SDK, which is not served here: an app-wall ad of an ad slot.
 * There is no ad network to ask, so a load always ends with no ad.
 */
public class NativeAppwallAd {
    private final int slotId;
    private AppwallAdListener listener;

    public NativeAppwallAd(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(AppwallAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd("no ad network for slot " + slotId, this);
        }
    }

    public List<NativeAppwallBanner> getBanners() {
        return Collections.emptyList();
    }

    public interface AppwallAdListener {
        void onLoad(NativeAppwallAd ad);

        void onNoAd(String reason, NativeAppwallAd ad);
    }
}
