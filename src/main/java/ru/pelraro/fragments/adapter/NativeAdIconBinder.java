/*
 * Uses the holder's single icon view both as the logo of the content ad view and as the icon of
 * the app-install ad view.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;

public class NativeAdIconBinder implements BannerHolderBinder<BannersAdapter.BannerIconHolder>{

    @Override
    public void bind(@NonNull BannersAdapter.BannerIconHolder holder) {
        holder.contentAdView.setLogoView(holder.iconView);
        holder.appInstallAdView.setIconView(holder.iconView);
    }
}
