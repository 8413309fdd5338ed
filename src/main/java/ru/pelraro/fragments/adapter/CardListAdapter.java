package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingParameters;

/**
 * The cards under a message: the ad bar of a Google Ad Manager banner. Its ad loads, once its
 * advertising parameters are there and the bar's top has scrolled into sight, in the ad view of
 * its config, for the banner's provider.
 */
public class CardListAdapter {

    private final AdvertisingBanner banner;
    private final PopupController popupController = new PopupController();
    private AdvertisingParameters parameters;
    private AdBarConfig config;
    private boolean requested;

    public CardListAdapter(Context context, AdvertisingBanner banner) {
        this.banner = banner;
    }

    public void setParameters(AdvertisingParameters parameters) {
        this.parameters = parameters;
    }

    public void setConfig(AdBarConfig config) {
        this.config = config;
    }

    public ScrollCallback getScrollCallback() {
        return new ScrollCallback() {
            @Override
            public void onScroll() {
                RectF visible = new RectF();
                View bar = (View) config.adView.getParent();
                config.container.updateVisibleRect(bar, visible);
                // The bar is 0 px high until an ad fills it: it is in sight once its top is above
                // the bottom of the screen it is shown in (a rect with no width is no sight).
                if (!requested && parameters != null && visible.width() > 0
                        && visible.top < ((View) bar.getParent().getParent()).getHeight()) {
                    requested = true;
                    load();
                }
            }
        };
    }

    private void load() {
        config.adView.setAdUnitId(banner.getCurrentProvider().getPlacementId());
        config.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                config.adView.setVisibility(View.GONE);
            }
        });
        config.adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    public void release() {
        if (config != null) {
            config.adView.destroy();
        }
    }

    public PopupController getPopupController() {
        return popupController;
    }

    /**
     * Works out the part of a card's view that is visible.
     */
    public interface VisibleRectProvider {
        void updateVisibleRect(View view, RectF rect);
    }

    /**
     * Told when the message scrolled.
     */
    public interface ScrollCallback {
        void onScroll();
    }

    /**
     * The ad view of the bar and the container that tells how much of it shows.
     */
    public static class AdBarConfig {
        private final PublisherAdView adView;
        private VisibleRectProvider container;

        private AdBarConfig(PublisherAdView adView) {
            this.adView = adView;
        }

        public static AdBarConfig forAdView(PublisherAdView adView) {
            return new AdBarConfig(adView);
        }

        public AdBarConfig withContainer(VisibleRectProvider container) {
            this.container = container;
            return this;
        }
    }

    /**
     * The popup of the bar's ad options; the ads stand-in gives its ads none, so none shows.
     */
    public static class PopupController {
        public void dismiss() {
        }
    }
}
