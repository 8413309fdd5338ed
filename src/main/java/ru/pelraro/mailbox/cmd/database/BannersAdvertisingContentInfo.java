/*
 * Describes a banner request for a location, optionally with participants for targeting, and
 * creates the SelectBannersContent that reads the stored result.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Advertising;

/**
 * The banners of a location.
 */
public class BannersAdvertisingContentInfo extends AdvertisingContentInfo {

    private static final long serialVersionUID = 1L;

    public BannersAdvertisingContentInfo(Advertising.Location location) {
        super(location);
    }

    /**
     * Sets the participants on this same object and returns it, so the call can be chained right
     * after construction.
     */
    public BannersAdvertisingContentInfo withParticipants(String participants) {
        setParticipants(participants);
        return this;
    }

    @Override
    public MailCommand<?, ?> createSelectCommand(Context context) {
        // Only the location is passed on; participants play no part in the select.
        return new SelectBannersContent(context, getLocation());
    }
}
