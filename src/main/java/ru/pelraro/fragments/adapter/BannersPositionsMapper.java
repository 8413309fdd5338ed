package ru.pelraro.fragments.adapter;

import ru.pelraro.mailbox.content.AdvertisingSettings;

/**
 * Places the banners (the inner adapter of tag 1) among the messages.
 */
public class BannersPositionsMapper extends PositionsMapper {

    private static final int BANNERS_TAG = 1;

    private AdvertisingSettings settings;

    public BannersPositionsMapper(IdProviders.CustomIdProvider mainIdProvider, MergeStrategy mergeStrategy) {
        super(mainIdProvider, mergeStrategy);
    }

    /**
     * The settings the banners were last placed by.
     */
    public void setSettings(AdvertisingSettings settings) {
        this.settings = settings;
    }

    /**
     * The position of the banner at index in the merged list; -1 when it has none.
     */
    public int getPosition(int bannerIndex) {
        return settings == null ? -1 : findPosition(BANNERS_TAG, bannerIndex);
    }
}
