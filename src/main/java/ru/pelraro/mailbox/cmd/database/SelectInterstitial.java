/*
 * Binds SelectAdvertising to the Interstitial table, returning the newest Interstitial stored for
 * the location.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Interstitial;

/**
 * Reads the stored Interstitial of a location.
 */
public class SelectInterstitial extends SelectAdvertising<Interstitial> {

    public SelectInterstitial(Context context, Advertising.Location location) {
        super(context, location, Interstitial.class);
    }
}
