/*
 * Maps the banners of one advertising location to banners_content, with a link to their placement
 * settings. Loading a row pulls in the settings and, through the eager collections, every banner
 * with its providers. getBanners then hands out one stable list, so each banner's provider cursor
 * survives between calls.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The advertising banners of one location, with their placement settings.
 */
@DatabaseTable(tableName = "banners_content")
public class BannersContent {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "location")
    private Advertising.Location mLocation;
    @DatabaseField(columnName = "settings_id", foreign = true, foreignAutoRefresh = true)
    private AdvertisingSettingsImpl mSettings;
    /**
     * maxEagerLevel 2 lets each banner's own eager providers load too; rows arrive in _id order.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2, orderColumnName = "_id")
    private ForeignCollection<AdvertisingBanner> mBanners;
    private List<AdvertisingBanner> mBannerList;

    public BannersContent() {
    }

    public BannersContent(Advertising.Location location, AdvertisingSettingsImpl settings) {
        mLocation = location;
        mSettings = settings;
    }

    public Advertising.Location getLocation() {
        return mLocation;
    }

    public AdvertisingSettings getSettings() {
        return mSettings;
    }

    /**
     * The banners, the same objects on every call (each keeps its provider cursor).
     */
    public List<AdvertisingBanner> getBanners() {
        // The list is copied once and cached in mBannerList, which is not a column, so moveToNext
        // progress is not lost to fresh copies.
        if (mBannerList == null) {
            mBannerList = new ArrayList<>(mBanners);
        }
        return mBannerList;
    }
}
