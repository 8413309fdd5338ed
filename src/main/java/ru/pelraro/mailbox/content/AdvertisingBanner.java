package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * An advertising banner with its providers, tried one after another (moveToNext).
 */
@DatabaseTable(tableName = "advertising_banner")
public class AdvertisingBanner {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "content_id", foreign = true)
    private BannersContent mContent;
    @DatabaseField(columnName = "close_timestamp")
    private long mCloseTimestamp;
    @ForeignCollectionField(eager = true, orderColumnName = "_id")
    private ForeignCollection<AdsProvider> mProviders;
    private int mCurrent = -1;

    public AdvertisingBanner() {
    }

    public AdvertisingBanner(BannersContent content) {
        mContent = content;
    }

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    /**
     * When the user closed the banner; 0 while it is not closed.
     */
    public long getCloseTimestamp() {
        return mCloseTimestamp;
    }

    /**
     * Goes on to the next provider; false when none is left.
     */
    public boolean moveToNext() {
        return ++mCurrent < mProviders.size();
    }

    /**
     * The provider moved to; null before the first move and after the last provider.
     */
    public AdsProvider getCurrentProvider() {
        List<AdsProvider> providers = new ArrayList<>(mProviders);
        return mCurrent >= 0 && mCurrent < providers.size() ? providers.get(mCurrent) : null;
    }
}
