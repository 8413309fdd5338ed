package com.my.target.nativeads;

import android.os.Handler;
import android.os.Looper;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the myTarget ads SDK, which is not served here: an app-wall ad of an ad slot. The
 * run registers the apps of a slot (register); a load hands them back as the ad's banners, told on
 * the main thread, or, with none registered, ends with no ad.
 */
public class NativeAppwallAd {
    private static final Map<Integer, List<String[]>> REGISTERED = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private final List<NativeAppwallBanner> banners = new ArrayList<>();
    private AppwallAdListener listener;

    public NativeAppwallAd(int slotId) {
        this.slotId = slotId;
    }

    /** An app of the slot's app-wall, with its title and description. */
    public static synchronized void register(int slotId, String title, String description) {
        if (!REGISTERED.containsKey(slotId)) {
            REGISTERED.put(slotId, new ArrayList<String[]>());
        }
        REGISTERED.get(slotId).add(new String[]{title, description});
    }

    public void setListener(AppwallAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        synchronized (NativeAppwallAd.class) {
            banners.clear();
            if (REGISTERED.containsKey(slotId)) {
                for (String[] app : REGISTERED.get(slotId)) {
                    banners.add(new NativeAppwallBanner(app[0], app[1]));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (banners.isEmpty()) {
                    listener.onNoAd("no ad for slot " + slotId, NativeAppwallAd.this);
                } else {
                    listener.onLoad(NativeAppwallAd.this);
                }
            }
        });
    }

    public List<NativeAppwallBanner> getBanners() {
        return banners;
    }

    public interface AppwallAdListener {
        void onLoad(NativeAppwallAd ad);

        void onNoAd(String reason, NativeAppwallAd ad);
    }
}
