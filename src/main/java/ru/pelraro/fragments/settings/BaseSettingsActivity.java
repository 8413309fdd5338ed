package ru.pelraro.fragments.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.ui.BaseMailActivity;

/**
 * The base of the settings screens, with the settings the other screens read.
 */
public abstract class BaseSettingsActivity extends BaseMailActivity {

    public enum ActionBarStyle {
        FIXED, HIDE_ON_SCROLL
    }

    /**
     * Preference "action_bar_style", by default HIDE_ON_SCROLL.
     */
    public static ActionBarStyle getActionBarStyle(Context context) {
        return ActionBarStyle.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("action_bar_style", ActionBarStyle.HIDE_ON_SCROLL.name()));
    }

    /**
     * Preference "ads_enabled", by default true.
     */
    public static boolean isAdsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ads_enabled", true);
    }

    /**
     * Preference "add_contact_shown": the read screen offers to add senders to the contacts, off
     * by default (the configuration may offer it then).
     */
    public static boolean isAddContactShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_contact_shown", false);
    }

    /**
     * Preference "ad_block_on": the advertising block in the message body, on by default.
     */
    public static boolean isAdBlockOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ad_block_on", true);
    }
}
