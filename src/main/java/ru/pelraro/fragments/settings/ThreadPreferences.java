package ru.pelraro.fragments.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * The setting of each account whether its mail is grouped in threads.
 */
public class ThreadPreferences {

    /**
     * Preference "threads_enabled_" + login, off by default.
     */
    public static boolean isThreadsEnabled(Context context, MailboxProfile profile) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getKey(profile), false);
    }

    public static String getKey(MailboxProfile profile) {
        return "threads_enabled_" + profile.getLogin();
    }
}
