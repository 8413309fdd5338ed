/*
 * Answers whether remote images may load, reading the mode from shared preferences on every call.
 * ALWAYS allows, WIFI_ONLY allows only while the active network is a connected Wi-Fi one, and
 * NEVER refuses.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The image loading choice of the read screen's settings (MailViewSettings.Mode).
 */
public class MailViewPrefs implements ImageLoadingPrefs {

    private final SharedPreferences prefs;
    private final Context context;

    public MailViewPrefs(SharedPreferences prefs, Context context) {
        this.prefs = prefs;
        // Keeps the application context, not the one passed in, since the object lives beyond any
        // single call.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isImageLoadingAllowed() {
        switch (MailViewSettings.Mode.from(prefs)) {
            case ALWAYS:
                return true;
            case WIFI_ONLY:
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // No active network (null) counts as not on Wi-Fi.
                return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
            default:
                return false;
        }
    }
}
