/*
 * Binds SelectAdvertising to the BannersContent table, returning the newest BannersContent row
 * stored for the location.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.BannersContent;

/**
 * Reads the stored BannersContent of a location.
 */
public class SelectBannersContent extends SelectAdvertising<BannersContent> {

    public SelectBannersContent(Context context, Advertising.Location location) {
        super(context, location, BannersContent.class);
    }
}
