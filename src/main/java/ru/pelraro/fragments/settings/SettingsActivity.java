package ru.pelraro.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;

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

    /**
     * On API 18 a screen's content view may be laid out under the status bar: it is padded below
     * it.
     */
    public static void fixContentViewForApi18(Activity activity, View content) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            content.setPadding(content.getPaddingLeft(), activity.getResources().getDimensionPixelSize(id),
                    content.getPaddingRight(), content.getPaddingBottom());
        }
    }
}
