package ru.pelraro.fragments.adapter.banners;

import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

import ru.pelraro.fragments.adapter.BannersAdapter;

/**
 * A Google native ad, app-install or content, as the banner binders show it.
 */
public class NativeAdAdapter {

    private final NativeAd ad;

    public NativeAdAdapter(NativeAd ad) {
        this.ad = ad;
    }

    /**
     * The app's rating; 0 for a content ad or an unrated app.
     */
    public double getStarRating() {
        Double rating = ad instanceof NativeAppInstallAd ? ((NativeAppInstallAd) ad).getStarRating() : null;
        return rating == null ? 0 : rating;
    }

    /**
     * The app's icon or the advertiser's logo; null when the ad has none.
     */
    public Uri getIconUri() {
        NativeAd.Image icon = ad instanceof NativeAppInstallAd ? ((NativeAppInstallAd) ad).getIcon() : ((NativeContentAd) ad).getLogo();
        return icon == null ? null : icon.getUri();
    }

    /**
     * The advertiser of a content ad; null for an app-install ad.
     */
    public CharSequence getLabel() {
        return ad instanceof NativeContentAd ? ((NativeContentAd) ad).getAdvertiser() : null;
    }

    /**
     * The number of the app's ratings; the ads give none.
     */
    public int getVotesCount() {
        return 0;
    }

    public CharSequence getStore() {
        return ad instanceof NativeAppInstallAd ? ((NativeAppInstallAd) ad).getStore() : null;
    }

    public List<NativeAd.Image> getImages() {
        return ad.getImages();
    }

    public CharSequence getHeadline() {
        return ad.getHeadline();
    }

    public CharSequence getBody() {
        return ad.getBody();
    }

    public CharSequence getCallToAction() {
        return ad.getCallToAction();
    }

    public <H extends BannersAdapter.BannerTextHolder> void bindByType(H holder, Binder<H> binder) {
        if (ad instanceof NativeAppInstallAd) {
            binder.bindAppInstallAd(holder, (NativeAppInstallAd) ad);
        } else {
            binder.bindContentAd(holder, (NativeContentAd) ad);
        }
    }

    /**
     * Shows the parts of an ad that belong to its type.
     */
    public interface Binder<H extends BannersAdapter.BannerTextHolder> {
        void bindAppInstallAd(H holder, NativeAppInstallAd ad);

        void bindContentAd(H holder, NativeContentAd ad);
    }
}
