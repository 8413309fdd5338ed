/*
 * Describes an interstitial request for a location and creates the SelectInterstitial that reads
 * the stored one.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Advertising;

/**
 * The interstitial of a location.
 */
public class InterstitialAdvertisingContentInfo extends AdvertisingContentInfo {

    private static final long serialVersionUID = 1L;

    public InterstitialAdvertisingContentInfo(Advertising.Location location) {
        super(location);
    }

    @Override
    public MailCommand<?, ?> createSelectCommand(Context context) {
        // This class never sets participants, so unless a subclass does, they stay null for
        // interstitial requests.
        return new SelectInterstitial(context, getLocation());
    }
}
