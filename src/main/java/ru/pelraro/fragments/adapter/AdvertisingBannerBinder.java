/*
 * Binds one advertising banner into a banner row: it sets the rating and always reloads the icon.
 * It reloads the large image only when the banner's image URL differs from the one last recorded
 * in the holder's extras.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.AvatarLoader;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.util.bitmapfun.upgrade.ImageLoader;
import ru.pelraro.util.bitmapfun.upgrade.ImageTarget;

/**
 * Immutable binder for one banner; obtain instances through of(), since the constructor is
 * private.
 */
public class AdvertisingBannerBinder implements ViewHolderBinder<BannersAdapter.BannerHolder> {

    @NonNull
    private final AdvertisingBanner banner;

    public static AdvertisingBannerBinder of(@NonNull AdvertisingBanner banner) {
        return new AdvertisingBannerBinder(banner);
    }

    private AdvertisingBannerBinder(@NonNull AdvertisingBanner banner) {
        this.banner = banner;
    }

    @Override
    public void bind(@NonNull BannersAdapter.BannerHolder holder) {
        holder.ratingBar.setRating((float) banner.getCurrentProvider().getRating());

        loadAvatar(holder.itemView.getContext(), holder.icon, banner.getCurrentProvider().getIconUrl());
        // The icon reloads on every bind, but the image reloads only on a URL change, so a
        // recycled holder showing the same banner keeps its image.
        if (updateBannerImageUrl(holder)) {
            loadAvatar(holder.itemView.getContext(), holder.image, banner.getCurrentProvider().getImageUrl());
        }
    }

    /**
     * Records the current image URL in the holder extras and returns true only when it differs
     * from the stored one. For example, stored "a" and new "a" gives false; new "b" gives true and
     * stores "b". A null URL returns false and leaves the stored value untouched.
     */
    private boolean updateBannerImageUrl(BannersAdapter.BannerHolder holder) {
        boolean isBannerImageChanged = false;
        final String bannerImageUrl = banner.getCurrentProvider().getImageUrl();
        if (bannerImageUrl != null) {
            isBannerImageChanged = !bannerImageUrl.equals(holder.getExtras().getString("mytarget_banner_url"));
            holder.getExtras().putString("mytarget_banner_url", bannerImageUrl);
        }
        return isBannerImageChanged;
    }

    /**
     * The avatar_ad placeholder shows until the load completes, the view's current height is
     * passed as the requested size, and the downloader comes from the current provider's type.
     */
    private void loadAvatar(Context context, ImageView imageView, String url) {
        ImageLoader loader = AvatarLoader.from(context).getDefaultImageLoader();
        ImageTarget target = new ImageTarget(imageView);
        target.setPlaceholder(R.drawable.avatar_ad);
        loader.loadImage(context, target, url, imageView.getHeight(),
                banner.getCurrentProvider().getType().getAvatarDownloader());
    }

}
