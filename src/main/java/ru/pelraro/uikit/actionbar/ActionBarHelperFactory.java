package ru.pelraro.uikit.actionbar;

import android.view.View;

import ru.pelraro.fragments.settings.BaseSettingsActivity;

/**
 * Creates the toolbar helpers of the style the settings chose.
 */
public class ActionBarHelperFactory {

    private static volatile boolean enabled;

    public static ActionBarHelper create(View container, View toolbar, BaseSettingsActivity.ActionBarStyle style) {
        enabled = style == BaseSettingsActivity.ActionBarStyle.HIDE_ON_SCROLL;
        return new ActionBarHelper(container, toolbar, enabled);
    }

    /**
     * Whether the toolbar of the last created helper hides on scroll.
     */
    public static boolean isEnabled() {
        return enabled;
    }
}
