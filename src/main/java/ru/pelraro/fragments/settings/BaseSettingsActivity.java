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
}
