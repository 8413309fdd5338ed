package ru.pelraro.control;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * The home-screen widget's unread counter: kept in the preferences, and the app's widgets are
 * asked to update.
 */
public class AppWidgetHelper {
    public static final String PREF_WIDGET_COUNTER = "widget_unread_counter";

    public static void setWidgetCounter(Context context, int unreadCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_WIDGET_COUNTER, unreadCount).apply();
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()));
    }
}
