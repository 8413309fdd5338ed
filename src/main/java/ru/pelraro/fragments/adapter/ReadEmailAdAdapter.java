package ru.pelraro.fragments.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.my.mail.R;

import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;

/**
 * Shows one banner beside a message: it goes on to the banner's first provider, binds the
 * provider's ad into a banner holder and hands it to the listener, which places it and tracks its
 * visibility. A banner without a provider is removed.
 */
public class ReadEmailAdAdapter implements AdViewHolderProvider {

    private final Activity activity;
    private final AdvertisingBanner banner;
    private final BannerListener listener;
    private BannersAdapter.BannerHolder holder;

    public ReadEmailAdAdapter(Activity activity, AdvertisingBanner banner, BannerListener listener, Advertising.Location location) {
        this.activity = activity;
        this.banner = banner;
        this.listener = listener;
    }

    public void load() {
        if (!listener.isAlive()) {
            return;
        }
        if (banner.getCurrentProvider() == null && !banner.moveToNext()) {
            listener.onBannerRemoved();
            return;
        }
        holder = new BannersAdapter.BannerHolder(LayoutInflater.from(activity)
                .inflate(R.layout.read_email_banner, new FrameLayout(activity), false));
        holder.banner = banner;
        AdvertisingBannerBinder.of(banner).bind(holder);
        listener.decorateBanner(BannerType.of(banner.getCurrentProvider().getType()), holder);
        listener.onBannerReady(holder);
        listener.getBindCallback().onBind(holder);
        listener.registerVisibilityTracking(this);
    }

    @Override
    public BannersAdapter.BannerHolder getBannerHolder() {
        return listener.isAlive() ? holder : null;
    }

    /**
     * How a banner looks: big for the networks with big ads, the app's own item else.
     */
    public enum BannerType {
        DEFAULT_BANNER,
        BIG_GOOGLE_BANNER,
        BIG_FACEBOOK_BANNER,
        BIG_MYTARGET_BANNER;

        static BannerType of(AdsProvider.Type type) {
            return type == AdsProvider.Type.GOOGLE ? BIG_GOOGLE_BANNER
                    : type == AdsProvider.Type.MYTARGET ? BIG_MYTARGET_BANNER : DEFAULT_BANNER;
        }
    }

    /**
     * The screen side of a banner beside a message.
     */
    public interface BannerListener {
        BindCallback<BannersAdapter.BannerHolder> getBindCallback();

        /**
         * Whether the screen is still there to show the banner.
         */
        boolean isAlive();

        void registerVisibilityTracking(AdViewHolderProvider provider);

        void decorateBanner(BannerType type, BannersAdapter.BannerHolder holder);

        void onBannerReady(BannersAdapter.BannerHolder holder);

        void onBannerRemoved();
    }
}
