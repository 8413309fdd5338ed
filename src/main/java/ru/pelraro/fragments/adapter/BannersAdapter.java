package ru.pelraro.fragments.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.BannersContent;

/**
 * The banners of a list: of the loaded ones, those not closed that have a provider, each shown by
 * its provider's binder.
 */
public class BannersAdapter extends QuickActionsAdapter<BaseViewHolder> implements BannerListener,
        AdapterController.OnItemClickListener, AdapterController.OnBannersContentListener,
        AdapterController.OnItemLongClickListener, AdapterController.OnItemSwipeListener,
        AdapterController.OnItemDismissListener, AdapterController.OnItemBindListener {

    private final List<AdvertisingBanner> banners = new ArrayList<>();

    @Override
    public void onContentLoaded(BannersContent content) {
        banners.clear();
        for (AdvertisingBanner banner : content.getBanners()) {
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
        return banners.get(position).getGeneratedId();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        BannerHolder bannerHolder = (BannerHolder) holder;
        bannerHolder.banner = banners.get(position);
        AdvertisingBannerBinder.of(bannerHolder.banner).bind(bannerHolder);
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
        private final Bundle extras = new Bundle();
        AdvertisingBanner banner;

        public BannerHolder(View itemView) {
            super(itemView);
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
        }
    }

    /**
     * The holder of a Google native ad's icon.
     */
    public static class BannerIconHolder extends BannerTextHolder {
        public ImageView iconView;

        public BannerIconHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The holder of a Google native ad with its pictures, rating and store.
     */
    public static class BannerImageHolder extends BannerTextHolder {
        public RatingBar ratingView;
        public ImageView iconView;
        public ImageView imageView;
        public TextView labelView;
        public TextView votesView;
        public TextView storeView;

        public BannerImageHolder(View itemView) {
            super(itemView);
        }
    }
}
