package ru.pelraro.control;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The unread counter that the home-screen widget shows, kept in the preferences.
 */
public class AppWidgetHelper {
    public static final String PREF_WIDGET_COUNTER = "widget_unread_counter";

    public static void setWidgetCounter(Context context, int unreadCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_WIDGET_COUNTER, unreadCount).apply();
    }
}
