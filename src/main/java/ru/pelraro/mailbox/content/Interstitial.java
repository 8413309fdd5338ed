package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A full-screen advertisement with its providers, tried one after another (moveToNext).
 */
@DatabaseTable(tableName = "interstitial")
public class Interstitial {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "location")
    private Advertising.Location mLocation;
    @DatabaseField(columnName = "timeout")
    private long mTimeout;
    @ForeignCollectionField(eager = true, orderColumnName = "_id")
    private ForeignCollection<AdsProvider> mProviders;
    private int mCurrent = -1;

    public Interstitial() {
    }

    public Interstitial(Advertising.Location location, long timeout) {
        mLocation = location;
        mTimeout = timeout;
    }

    public Advertising.Location getLocation() {
        return mLocation;
    }

    /**
     * How long the interstitial may take to load, in ms; 0 or less for no limit.
     */
    public long getTimeout() {
        return mTimeout;
    }

    public Collection<AdsProvider> getProviders() {
        return mProviders;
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
    public AdsProvider getCurrent() {
        List<AdsProvider> providers = new ArrayList<>(mProviders);
        return mCurrent >= 0 && mCurrent < providers.size() ? providers.get(mCurrent) : null;
    }
}
