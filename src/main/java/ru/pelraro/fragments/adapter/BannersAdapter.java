/*
 * Feeds ad banners to a RecyclerView with two row types: GOOGLE_BANNER when a banner's current
 * provider is Google or Google DFP, and 0 for the rest. Three collections share the state. banners
 * holds the rows, nativeAds caches the ad loaded for each banner, and loadingNativeAds marks
 * banners whose request is still pending; onContentLoaded resets all three. Binding a Google row
 * that has no cached ad starts one AdLoader request. Its success or failure callback fills the
 * cache or advances the banner's provider, then redraws the list so the row is bound again.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.fragments.adapter.banners.NativeAdAdapter;
import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.BannersContent;

/**
 * The banners of a list: of the loaded ones, those not closed that have a provider, each shown by
 * its provider's binder. A banner of Google's networks shows the native ad loaded for its provider;
 * when none is served, it goes on to its next provider, or out of the list.
 */
public class BannersAdapter extends QuickActionsAdapter<BaseViewHolder> implements BannerListener,
        AdapterController.OnItemClickListener, AdapterController.OnBannersContentListener,
        AdapterController.OnItemLongClickListener, AdapterController.OnItemSwipeListener,
        AdapterController.OnItemDismissListener, AdapterController.OnItemBindListener {

    /**
     * Its only requirement is to differ from 0, the type of non-Google rows.
     */
    private static final int GOOGLE_BANNER = 1;

    private final List<AdvertisingBanner> banners = new ArrayList<>();
    /**
     * A HashMap keyed by banner, so the cache relies on AdvertisingBanner's equals and hashCode;
     * entries stay until the next onContentLoaded.
     */
    private final Map<AdvertisingBanner, NativeAdAdapter> nativeAds = new HashMap<>();
    /**
     * Membership is what lets a callback act: both callbacks do anything only if they can remove
     * their banner, so clearing this set voids every pending request.
     */
    private final Set<AdvertisingBanner> loadingNativeAds = new HashSet<>();

    @Override
    public void onContentLoaded(BannersContent content) {
        // All three collections are cleared together, so no cached ad or pending load outlives the
        // banner list it belonged to.
        banners.clear();
        nativeAds.clear();
        loadingNativeAds.clear();
        for (AdvertisingBanner banner : content.getBanners()) {
            // && short-circuits, so moveToNext runs only for banners never closed (timestamp 0);
            // it must also return true for the banner to be kept.
            if (banner.getCloseTimestamp() == 0 && banner.moveToNext()) {
                banners.add(banner);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the banner, not from the position, so they stay the same when
        // onAdFailedToLoad removes an earlier banner.
        return banners.get(position).getGeneratedId();
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the current provider, so after moveToNext a row can switch between the
        // Google and the plain layout on the next redraw.
        return isGoogle(banners.get(position)) ? GOOGLE_BANNER : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // BannerImageHolder extends BannerHolder, so the cast to BannerHolder in onBindViewHolder
        // holds for both layouts.
        return viewType == GOOGLE_BANNER
                ? new BannerImageHolder(inflater.inflate(R.layout.google_banner_item, parent, false))
                : new BannerHolder(inflater.inflate(R.layout.banner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        BannerHolder bannerHolder = (BannerHolder) holder;
        AdvertisingBanner banner = banners.get(position);
        // Recorded before any binder runs, so getBanner always returns the banner of the row's
        // latest bind.
        bannerHolder.banner = banner;
        NativeAdAdapter nativeAd = nativeAds.get(banner);
        // Three cases. A non-Google banner binds at once, and a Google banner with a cached ad
        // binds that ad. A Google banner without one starts a load only if none is pending, since
        // Set.add returns false for a banner already present. A row waiting for its ad stays
        // unbound until a callback redraws it.
        if (!isGoogle(banner)) {
            AdvertisingBannerBinder.of(banner).bind(bannerHolder);
        } else if (nativeAd != null) {
            BannerImageHolder googleHolder = (BannerImageHolder) holder;
            NativeAdImageBinder.create(nativeAd).setBanner(banner).bind(googleHolder);
            new NativeAdIconBinder().bind(googleHolder);
            // Last, as it attaches the ad, which tracks only the asset views registered before.
            NativeAdBinder.create(nativeAd).bind(googleHolder);
        } else if (loadingNativeAds.add(banner)) {
            loadNativeAd(holder.itemView.getContext(), banner);
        }
    }

    private static boolean isGoogle(AdvertisingBanner banner) {
        // Reads only the current provider, which moveToNext changes, so the answer for a banner
        // can change over time.
        AdsProvider.Type type = banner.getCurrentProvider().getType();
        return type == AdsProvider.Type.GOOGLE || type == AdsProvider.Type.GOOGLE_DFP;
    }

    private void loadNativeAd(Context context, final AdvertisingBanner banner) {
        // The current provider's placement id is the ad unit requested; after a failure moves the
        // banner on, the next bind requests the next provider's placement.
        new AdLoader.Builder(context, banner.getCurrentProvider().getPlacementId())
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // Both native formats, app install and content, end in the same handler,
                        // so either one fills the banner's cache entry.
                        onNativeAdLoaded(banner, ad);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        onNativeAdLoaded(banner, ad);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Runs only if this load is still pending; after onContentLoaded the
                        // banner is no longer in the set and the failure is ignored.
                        if (loadingNativeAds.remove(banner)) {
                            // The banner moves to its next provider or, when it has none left,
                            // leaves the list; the redraw then rebinds it, which starts a new load
                            // if the new provider is Google too.
                            if (!banner.moveToNext()) {
                                banners.remove(banner);
                            }
                            notifyDataSetChanged();
                        }
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }

    // The ad of a banner whose load was dropped, when the list's banners were loaded again, is dropped too.
    private void onNativeAdLoaded(AdvertisingBanner banner, NativeAd ad) {
        if (loadingNativeAds.remove(banner)) {
            nativeAds.put(banner, new NativeAdAdapter(ad));
            // The redraw makes onBindViewHolder find the cached ad and bind it into the row.
            notifyDataSetChanged();
        }
    }

    /**
     * The holder of a banner row: the app's own banner views, and a bundle the binders keep what
     * they showed in.
     */
    public static class BannerHolder extends BaseViewHolder {
        public final RatingBar ratingBar;
        public final ImageView icon;
        public final ImageView image;
        public final View bannerView;
        /**
         * Lives as long as the holder, so whatever binders store in it carries over when the
         * holder is recycled for another banner.
         */
        private final Bundle extras = new Bundle();
        /**
         * Package-private, set by onBindViewHolder on each bind.
         */
        AdvertisingBanner banner;

        public BannerHolder(View itemView) {
            super(itemView);
            // findViewById returns null for an id missing from the inflated layout, so any of
            // these fields can be null in a layout without that view.
            ratingBar = (RatingBar) itemView.findViewById(R.id.banner_rating);
            icon = (ImageView) itemView.findViewById(R.id.banner_icon);
            image = (ImageView) itemView.findViewById(R.id.banner_image);
            bannerView = itemView.findViewById(R.id.banner_view);
        }

        public Bundle getExtras() {
            return extras;
        }

        public AdvertisingBanner getBanner() {
            return banner;
        }
    }

    /**
     * The holder of a Google native ad's texts.
     */
    public static class BannerTextHolder extends BannerHolder {
        public TextView headlineView;
        public TextView bodyView;
        public TextView callToActionView;
        public NativeAppInstallAdView appInstallAdView;
        public NativeContentAdView contentAdView;

        public BannerTextHolder(View itemView) {
            super(itemView);
            headlineView = (TextView) itemView.findViewById(R.id.banner_headline);
            bodyView = (TextView) itemView.findViewById(R.id.banner_body);
            callToActionView = (TextView) itemView.findViewById(R.id.banner_call_to_action);
            appInstallAdView = (NativeAppInstallAdView) itemView.findViewById(R.id.banner_app_install_ad);
            contentAdView = (NativeContentAdView) itemView.findViewById(R.id.banner_content_ad);
        }
    }

    /**
     * The holder of a Google native ad's icon.
     */
    public static class BannerIconHolder extends BannerTextHolder {
        public ImageView iconView;

        public BannerIconHolder(View itemView) {
            super(itemView);
            // Aliases the icon view BannerHolder already found rather than looking it up again.
            iconView = icon;
        }
    }

    /**
     * The holder of a Google native ad with its pictures, rating and store.
     */
    public static class BannerImageHolder extends BannerIconHolder {
        public RatingBar ratingView;
        public ImageView imageView;
        public TextView labelView;
        public TextView votesView;
        public TextView storeView;

        public BannerImageHolder(View itemView) {
            super(itemView);
            // Like iconView, these reuse the views found by BannerHolder under the names the
            // native ad subclasses use.
            ratingView = ratingBar;
            imageView = image;
            labelView = (TextView) itemView.findViewById(R.id.banner_label);
            votesView = (TextView) itemView.findViewById(R.id.banner_votes);
            storeView = (TextView) itemView.findViewById(R.id.banner_store);
        }
    }
}
