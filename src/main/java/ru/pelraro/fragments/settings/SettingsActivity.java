package ru.pelraro.fragments.settings;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The app's settings.
 */
public class SettingsActivity extends BaseSettingsActivity {

    /**
     * Whether the current account's mail is grouped in threads.
     */
    public static boolean isThreadModeEnabled(Context context) {
        MailboxProfile profile = CommonDataManager.from(context).getMailboxContext().getProfile();
        return profile != null && ThreadPreferenceActivity.isThreadsEnabled(context, profile);
    }
}
