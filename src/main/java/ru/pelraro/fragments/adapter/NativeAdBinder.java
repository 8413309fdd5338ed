/*
 * Fills the headline, body and call-to-action texts of a BannerTextHolder from a NativeAdAdapter.
 * It then calls adapter.bindByType, which calls back bindAppInstallAd or bindContentAd depending
 * on the ad's type. Those methods register the same three text views as asset views on the
 * matching ad view and attach the ad.
 */
package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import ru.pelraro.fragments.adapter.banners.NativeAdAdapter;

public class NativeAdBinder implements NativeAdAdapter.Binder, BannerHolderBinder<BannersAdapter.BannerTextHolder> {
    @NonNull
    private final NativeAdAdapter adapter;

    /**
     * The only way to construct a binder, since the constructor is private.
     */
    public static NativeAdBinder create(@NonNull NativeAdAdapter adapter) {
        return new NativeAdBinder(adapter);
    }

    private NativeAdBinder(@NonNull NativeAdAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void bind(@NonNull BannersAdapter.BannerTextHolder holder) {
        holder.headlineView.setText(adapter.getHeadline());
        holder.bodyView.setText(adapter.getBody());
        holder.callToActionView.setText(adapter.getCallToAction());
        // The texts are set before the type-specific callback registers the views and attaches the
        // ad.
        adapter.bindByType(holder, this);
    }

    @Override
    public void bindAppInstallAd(BannersAdapter.BannerTextHolder holder, NativeAppInstallAd ad) {
        // Registers the text views as the ad's asset views on the app-install ad view, then
        // attaches the ad, which tracks only the asset views registered before it.
        final NativeAppInstallAdView adView = holder.appInstallAdView;
        adView.setHeadlineView(holder.headlineView);
        adView.setBodyView(holder.bodyView);
        adView.setCallToActionView(holder.callToActionView);
        holder.appInstallAdView.setNativeAd(ad);
    }

    @Override
    public void bindContentAd(BannersAdapter.BannerTextHolder holder, NativeContentAd ad) {
        // Registers the asset views before setNativeAd, as in the app-install case.
        final NativeContentAdView adView = holder.contentAdView;
        adView.setHeadlineView(holder.headlineView);
        adView.setBodyView(holder.bodyView);
        adView.setCallToActionView(holder.callToActionView);
        holder.contentAdView.setNativeAd(ad);
    }
}
