package ru.pelraro.fragments.mailbox;

import android.content.SharedPreferences;

/**
 * The read screen's settings.
 */
public class MailViewSettings {

    public static final String PREF_IMAGES_MODE = "mailview_images_mode";

    /**
     * When remote images load without asking: always, on Wi-Fi only, or never.
     */
    public enum Mode {
        ALWAYS,
        WIFI_ONLY,
        NEVER;

        /**
         * The mode set in the preferences, ALWAYS when none is.
         */
        public static Mode from(SharedPreferences prefs) {
            return valueOf(prefs.getString(PREF_IMAGES_MODE, ALWAYS.name()));
        }
    }
}
