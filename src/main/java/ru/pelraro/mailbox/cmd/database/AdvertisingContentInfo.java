package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Advertising;

/**
 * What advertising of a location to load: the server is asked for it, then the stored one is
 * selected.
 */
public abstract class AdvertisingContentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Advertising.Location mLocation;
    private String mParticipants;

    protected AdvertisingContentInfo(Advertising.Location location) {
        mLocation = location;
    }

    public Advertising.Location getLocation() {
        return mLocation;
    }

    /**
     * The people of the message shown beside the advertising, for its targeting; null for none.
     */
    public String getParticipants() {
        return mParticipants;
    }

    protected void setParticipants(String participants) {
        mParticipants = participants;
    }

    public abstract MailCommand<?, ?> createSelectCommand(Context context);
}
