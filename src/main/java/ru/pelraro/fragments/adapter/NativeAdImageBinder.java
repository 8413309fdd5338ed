/*
 * Binds the rating, icon, main image, label, vote count and store text of a BannerImageHolder from
 * a NativeAdAdapter. Images go through the app's image loader with the downloader chosen by
 * setBanner. bindByType then calls the method for the ad's type. That method registers the rating,
 * image and store views on the app-install ad view or the image view on the content ad view, and
 * sets whether rating and votes are visible.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import ru.pelraro.AvatarLoader;
import ru.pelraro.fragments.adapter.banners.NativeAdAdapter;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.util.bitmapfun.upgrade.ImageDownloader;
import ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget;

public class NativeAdImageBinder implements NativeAdAdapter.Binder<BannersAdapter.BannerImageHolder>,
        BannerHolderBinder<BannersAdapter.BannerImageHolder> {
    @NonNull
    private final NativeAdAdapter adapter;
    /**
     * Null until setBanner runs. It holds the avatar downloader for the banner's current provider
     * type, and loadImage passes it to every request.
     */
    private ImageDownloader imageDownloader;

    public static NativeAdImageBinder create(@NonNull NativeAdAdapter adapter) {
        return new NativeAdImageBinder(adapter);
    }

    private NativeAdImageBinder(@NonNull NativeAdAdapter adapter) {
        this.adapter = adapter;
    }

    public NativeAdImageBinder setBanner(@NonNull AdvertisingBanner banner) {
        imageDownloader = banner.getCurrentProvider().getType().getAvatarDownloader();
        return this;
    }

    @Override
    public void bind(@NonNull BannersAdapter.BannerImageHolder holder) {
        final Context context = holder.itemView.getContext();
        holder.ratingView.setRating((float) adapter.getStarRating());
        // A missing icon URI is passed on as a null url.
        String avatarUrl = adapter.getIconUri() == null ? null : adapter.getIconUri().toString();
        loadImage(context, holder.iconView, avatarUrl);
        // The icon is requested on every bind. The main image is requested only when its url
        // differs from the one stored in the holder, so rebinding the same ad does not load it
        // again.
        if (updateImageUrl(holder)) {
            loadImage(context, holder.imageView, getImageUrl());
        }
        // An empty label hides the label view, which a recycled holder may show for another ad.
        if (!TextUtils.isEmpty(adapter.getLabel())) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(adapter.getLabel());
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
        if (adapter.getVotesCount() != 0) {
            // A count of 42 is shown as "(42)". A count of 0 leaves the view's text unchanged.
            holder.votesView.setText(String.format("(%d)", adapter.getVotesCount()));
        }
        holder.storeView.setText(adapter.getStore());
        adapter.bindByType(holder, this);
    }

    // Remembers the image url in the holder extras; true when it differs from the stored one
    private boolean updateImageUrl(BannersAdapter.BannerImageHolder holder) {
        boolean changed = false;
        final String imageUrl = getImageUrl();
        if (imageUrl != null) {
            // The first bind finds no stored url, so the result counts as changed. A null image
            // url leaves the extras untouched and returns false.
            changed = !imageUrl.equals(holder.getExtras().getString("google_image_url"));
            holder.getExtras().putString("google_image_url", imageUrl);
        }
        return changed;
    }

    private String getImageUrl() {
        // Only the first image is used. An absent or empty image list gives null.
        return adapter.getImages() != null && adapter.getImages().size() > 0
                ? adapter.getImages().get(0).getUri().toString() : null;
    }

    private void loadImage(Context context, ImageView imageView, String avatarUrl) {
        // The requested size is the view's current height, which is 0 if the view has not been
        // laid out yet.
        AvatarLoader.from(context).getImageLoader().loadImage(context, new ImageViewTarget(imageView), avatarUrl,
                imageView.getHeight(), imageDownloader);
    }

    @Override
    public void bindAppInstallAd(BannersAdapter.BannerImageHolder holder, NativeAppInstallAd ad) {
        holder.appInstallAdView.setStarRatingView(holder.ratingView);
        holder.appInstallAdView.setImageView(holder.imageView);
        holder.appInstallAdView.setStoreView(holder.storeView);
        // A recycled holder may have hidden them for a content ad.
        holder.ratingView.setVisibility(View.VISIBLE);
        holder.votesView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindContentAd(BannersAdapter.BannerImageHolder holder, NativeContentAd ad) {
        holder.contentAdView.setImageView(holder.imageView);
        // INVISIBLE rather than GONE keeps the space for the rating and votes in the layout.
        holder.ratingView.setVisibility(View.INVISIBLE);
        holder.votesView.setVisibility(View.INVISIBLE);
    }
}
