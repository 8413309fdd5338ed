/*
 * Stores banner placement in the advertising_settings table and hands it out through the
 * AdvertisingSettings getters. BannersContent points at a row by its settings_id column and
 * refreshes it on load, so its getSettings returns these values.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where banners are placed among the messages.
 */
@DatabaseTable(tableName = "advertising_settings")
public class AdvertisingSettingsImpl implements AdvertisingSettings {

    /**
     * Null until ORMLite inserts the row and fills in the generated key.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "first_position")
    private int mFirstPosition;
    @DatabaseField(columnName = "interval")
    private int mInterval;
    @DatabaseField(columnName = "letter_injection_min")
    private int mLetterInjectionMin;

    /**
     * ORMLite builds rows it reads with this constructor; the ints stay 0 until their columns are
     * read.
     */
    public AdvertisingSettingsImpl() {
    }

    public AdvertisingSettingsImpl(int firstPosition, int interval, int letterInjectionMin) {
        mFirstPosition = firstPosition;
        mInterval = interval;
        mLetterInjectionMin = letterInjectionMin;
    }

    @Override
    public int getFirstPosition() {
        return mFirstPosition;
    }

    @Override
    public int getInterval() {
        return mInterval;
    }

    @Override
    public int getLetterInjectionMin() {
        return mLetterInjectionMin;
    }
}
