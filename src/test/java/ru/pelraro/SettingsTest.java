/*
 * Drives the settings screen the way a user reaches it: each test opens the main screen, picks
 * Settings from its toolbar menu, builds the started SettingsActivity with Robolectric, and taps
 * preference rows by key through the screen's ListView. Each tap is checked against what other
 * code reads back: shared preferences and static helpers, the next started intent, the data
 * manager's PIN state, and the dialogs shown. The signIn method sets the account before every
 * test. The openSettings and click helpers are package-visible.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import ru.pelraro.fragments.mailbox.MailViewPrefs;
import ru.pelraro.fragments.settings.AboutActivity;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.settings.FolderSettingsActivity;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.fragments.settings.pin.PinCode;
import ru.pelraro.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.MutableConfiguration;
import ru.pelraro.ui.FilterActivity;
import ru.pelraro.ui.RegShareActivity;

/**
 * The settings as the main screen's menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application Robolectric created for this test. The setup and the tests use it to reach
     * the data manager, preferences and started intents.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Runs before every test, so the account-suffixed threads key tapped below matches a
        // profile for this login.
        app.getDataManager().setAccount(new MailboxProfile(TestMailApplication.LOGIN));
    }

    /** The images mode and the ads and threads settings: what is picked is saved where the other screens read it. */
    @Test
    public void savesWhatTheScreensRead() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        // Opens the images-mode dialog. The latest dialog Robolectric recorded is then the one
        // just shown.
        click(settings, "mailview_images_mode");
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the item at index 2. The assertion below expects that choice to disallow image
        // loading.
        shadowOf(modes).clickOnItem(2);
        // The pick closes the dialog through a post to its window, which Robolectric does not attach.
        modes.dismiss();
        // Runs the main looper's queued work before the choice is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads back through MailViewPrefs over the default shared preferences, not from the
        // dialog.
        assertFalse(new MailViewPrefs(PreferenceManager.getDefaultSharedPreferences(app), app).isImageLoadingAllowed());
        // The key carries the login as a suffix, so it only finds a row for the account set in
        // signIn.
        click(settings, "threads_enabled_" + TestMailApplication.LOGIN);
        assertTrue(SettingsActivity.isThreadModeEnabled(app));
        click(settings, "ads_enabled");
        click(settings, "ad_block_on");
        // Fails if either flag still reads on after its single tap.
        assertFalse(BaseSettingsActivity.isAdsEnabled(app) || BaseSettingsActivity.isAdBlockOn(app));
    }

    /** The entries open their screens, the invitations with their labels. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        // Pairs of preference key and the activity class its tap must start. Both invite keys
        // start RegShareActivity and differ only in the label extra checked after the loop.
        Object[][] entries = {{"folders", FolderSettingsActivity.class}, {"filters", FilterActivity.class},
                {"invite_email", RegShareActivity.class}, {"invite_sms", RegShareActivity.class}, {"about", AboutActivity.class}};
        // Kept so the two invite intents, at indices 2 and 3, can have their extras checked after
        // the loop.
        Intent[] started = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            click(settings, (String) entries[i][0]);
            // getNextStartedActivity takes the intent off the queue, so each tap's intent is read
            // before the next tap.
            started[i] = shadowOf(app).getNextStartedActivity();
            // Compares the class the intent resolves to through the package manager, so an
            // implicit intent passes if it resolves to the expected activity.
            assertEquals(((Class<?>) entries[i][1]).getName(), app.getPackageManager().resolveActivity(started[i], 0).activityInfo.name);
        }
        // The extra's key is itself a string resource, so both the key and the value follow the
        // app's strings.
        assertEquals(app.getString(R.string.settings_invite_email),
                started[2].getStringExtra(app.getString(R.string.extra_email_fragment_label_key)));
        assertEquals(app.getString(R.string.settings_invite_sms),
                started[3].getStringExtra(app.getString(R.string.extra_sms_fragment_label_key)));
    }

    /** Without a PIN the entry opens the set-PIN screen; with one, it removes it. */
    @Test
    public void pinEntrySetsAndRemovesThePin() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        // With no PIN saved yet, the tap must start ProtectionSettingsActivity.
        click(settings, "pin");
        assertEquals(ProtectionSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Single-element array, so the callback lambda can set a flag the test waits on.
        boolean[] saved = {false};
        app.getDataManager().savePin(new PinCode("1234"), command -> saved[0] = true);
        // savePin reports through its callback, so the test waits until the flag is set before
        // going on.
        ConfigurationTest.await(() -> saved[0]);
        // Cycles the activity through pause and resume after the PIN is saved, before the entry is
        // tapped again.
        settings.pause().resume();
        click(settings, "pin");
        // The second tap is expected to clear the PIN, so the test waits until hasPin turns false.
        ConfigurationTest.await(() -> !app.getDataManager().hasPin());
        // Null means this tap queued no intent. The first tap's intent was already taken off the
        // queue.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The configuration's ads management: no ads entries, or its ad-free subscriptions whose details a tap shows. */
    @Test
    public void adsEntriesFollowTheConfiguration() throws Exception {
        ConfigurationHolder holder = Locator.from(app).locate(ConfigurationHolder.class);
        // Waits until the holder's configuration has the behavior named served, before casting it
        // to MutableConfiguration and changing it.
        ConfigurationTest.await(() -> "served".equals(holder.getConfiguration().getBehaviorName()));
        MutableConfiguration configuration = (MutableConfiguration) holder.getConfiguration();
        configuration.setAllowedAdsManagement(Configuration.AdsManagement.NONE);
        // With management NONE, a freshly opened screen has no ads_enabled row, and find returns
        // null for a missing key.
        assertNull(find(openSettings(), "ads_enabled"));

        configuration.setAllowedAdsManagement(Configuration.AdsManagement.CAN_BUY_SUBSCRIPTION);
        // The loop below looks for the entry these produce whose summary reads "Paid each year".
        configuration.setSubscriptionList(Arrays.asList("P1M", "P1Y"));
        ListView list = openSettings().get().findViewById(android.R.id.list);
        // Stays -1 if no row has that summary; the click below then gets position -1.
        int year = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Preference preference = (Preference) list.getItemAtPosition(i);
            // Under CAN_BUY_SUBSCRIPTION, neither ads switch may appear.
            assertFalse("ads_enabled".equals(preference.getKey()) || "ad_block_on".equals(preference.getKey()));
            // String.valueOf turns a null summary into the text "null", so rows without a summary
            // never match.
            if ("Paid each year".equals(String.valueOf(preference.getSummary()))) {
                year = i;
                assertEquals("No ads", preference.getTitle());
            }
        }
        list.performItemClick(null, year, 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // The details message is the summary and a duration line joined by a newline.
        assertEquals("Paid each year\nFor 1 year", shadowOf(details).getMessage().toString());
    }

    /** Opens the main screen, picks Settings in its toolbar's menu and opens the screen it starts. */
    static ActivityController<SettingsActivity> openSettings() throws Exception {
        // Fires the settings item through the tablet toolbar's menu. The intent it starts is then
        // handed to buildActivity, so the screen gets the same extras.
        MainScreenTest.openMainScreen().getTabletToolbar().getMenu().performIdentifierAction(R.id.settings, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric's setup takes the activity through create, start, post-create, resume and
        // visible.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        // Runs work posted during setup before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * Linear search by key over the list's items. Returns the row position, or null when no row
     * has the key; the ads test relies on the null.
     */
    private static Integer find(ActivityController<SettingsActivity> settings, String key) {
        ListView list = settings.get().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                return i;
            }
        }
        return null;
    }

    /** Taps the setting's row. */
    static void click(ActivityController<SettingsActivity> settings, String key) {
        // Clicks through the ListView, so the preference's own click handling runs. For a missing
        // key, find returns null and unboxing it to int throws NullPointerException.
        ListView list = settings.get().findViewById(android.R.id.list);
        list.performItemClick(null, find(settings, key), 0);
    }
}
