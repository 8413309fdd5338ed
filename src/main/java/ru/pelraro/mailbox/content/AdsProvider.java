/*
 * An ORMLite row for one ad network placement, linked by a foreign key to either a banner or an
 * interstitial, carrying the settings and images the ad views read. The full constructor leaves
 * both owners unset, so setBanner or setInterstitial has to be called before storing for the row
 * to be linked. Type supplies the image downloader and a BinderFactory that makes the views.
 */
package ru.pelraro.mailbox.content;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.GoogleInterstitial;
import ru.pelraro.fragments.adapter.InterstitialsBinder;
import ru.pelraro.fragments.mailbox.InterstitialListener;
import ru.pelraro.util.bitmapfun.upgrade.ImageDownloader;

/**
 * One advertising network slot of a banner or interstitial.
 */
@DatabaseTable(tableName = "ads_provider")
public class AdsProvider {

    /**
     * ORMLite assigns this on insert; it is null until the row is stored.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "type")
    private Type mType;
    @DatabaseField(columnName = "placement_id")
    private String mPlacementId;
    @DatabaseField(columnName = "delay_timeout")
    private long mDelayTimeout;
    @DatabaseField(columnName = "rating")
    private double mRating;
    @DatabaseField(columnName = "icon_url")
    private String mIconUrl;
    @DatabaseField(columnName = "image_url")
    private String mImageUrl;
    /**
     * A foreign field stores only the owner's id; a loaded row gets an owner object with just that
     * id unless it is refreshed.
     */
    @DatabaseField(columnName = "banner_id", foreign = true)
    private AdvertisingBanner mBanner;
    @DatabaseField(columnName = "interstitial_id", foreign = true)
    private Interstitial mInterstitial;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public AdsProvider() {
    }

    /**
     * The banner and interstitial stay null here and must be set separately.
     */
    public AdsProvider(Type type, String placementId, long delayTimeout, double rating, String iconUrl, String imageUrl) {
        mType = type;
        mPlacementId = placementId;
        mDelayTimeout = delayTimeout;
        mRating = rating;
        mIconUrl = iconUrl;
        mImageUrl = imageUrl;
    }

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public Type getType() {
        return mType;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * How long this provider may take to load an ad, in ms; 0 for no limit of its own.
     */
    public long getDelayTimeout() {
        return mDelayTimeout;
    }

    public double getRating() {
        return mRating;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setBanner(AdvertisingBanner banner) {
        mBanner = banner;
    }

    public void setInterstitial(Interstitial interstitial) {
        mInterstitial = interstitial;
    }

    @Override
    public String toString() {
        // Gives, for example, "GOOGLE p1" for a GOOGLE provider with placement id p1, or "null
        // null" for an empty row.
        return mType + " " + mPlacementId;
    }

    /**
     * The advertising networks.
     */
    public enum Type {
        GOOGLE, GOOGLE_DFP, MYTARGET;

        /**
         * Every type returns a new BinderFactory of the same class, so the views made do not
         * depend on the type.
         */
        public BinderFactory getBinderFactory() {
            return new BinderFactory();
        }

        public ImageDownloader getAvatarDownloader() {
            // Every type returns the same ImageDownloader.HTTP.
            return ImageDownloader.HTTP;
        }
    }

    /**
     * Makes the views of a provider's ads.
     */
    public static class BinderFactory {

        /**
         * The ad bar under a message for the banner.
         */
        public CardListAdapter createReadEmailBannerBinder(Context context, AdvertisingBanner banner) {
            return new CardListAdapter(context, banner);
        }

        public InterstitialsBinder createInterstitialsBinder(Activity activity, Interstitial interstitial, InterstitialListener listener) {
            // A GoogleInterstitial is returned whatever the provider's type is.
            return new GoogleInterstitial(activity, interstitial, listener);
        }
    }
}
