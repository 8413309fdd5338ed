/*
 * Drives the main screen, SlideStackActivity, under Robolectric against the test server's
 * MailStore: before each test signIn gives the store four folders and two messages and makes
 * TestMailApplication.LOGIN the current account, and mainScreen runs the splash activity and
 * follows the intent it starts. Robolectric has no real window, so the helpers force measure and
 * layout at fixed sizes before they read rows, poll with ConfigurationTest.await until the
 * asynchronous loads show, and step the main looper in 16 ms frames to finish the drawer's slide.
 * The tests then work the drawer, folder and account picking, password dialogs, archiving,
 * cleaning Trash and edit mode through those helpers.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;
import com.my.target.nativeads.NativeAppwallAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import ru.pelraro.fragments.mailbox.FoldersFragment;
import ru.pelraro.fragments.mailbox.MailListFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.ReadScreenTest;
import ru.pelraro.fragments.view.RelativeLayoutPosition;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.CustomTabletLandscapeToolbar;
import ru.pelraro.ui.ExpandedDrawerLayout;
import ru.pelraro.ui.SlideStackActivity;
import standin.mailapi.MailStore;

/**
 * The main screen as the launcher opens it for a signed-in account, with its folders on the mail
 * API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Second account login; tests register it on the data manager beside the main login so that
     * account switching and removal have a second account to go to.
     */
    static final String OTHER_LOGIN = "beta.user@mailhost.example";
    /**
     * Login of the account whose Inbox is added with security set, so opening the main screen on
     * it asks for a password first.
     */
    private static final String LOCKED_LOGIN = "gamma.user@mailhost.example";

    /**
     * JUnit builds a fresh instance for each test, so these two are looked up again for every test
     * from the application Robolectric made.
     */
    private final MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();
    private final CommonDataManager dataManager = CommonDataManager.from(application);

    /**
     * Runs before each test: the store gets its folders and messages first, then the main login
     * becomes the current account.
     */
    @Before
    public void signIn() throws Exception {
        fillMailbox();
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
    }

    /** The made-up account's folders and messages on the mail API stand-in. */
    static void fillMailbox() throws Exception {
        MailStore store = TestMailApplication.server().getStore();
        // A parent of -1 makes folder() write child false, so all four of these are top-level
        // folders.
        store.addFolder(TestMailApplication.LOGIN, folder(0, "Inbox", -1));
        store.addFolder(TestMailApplication.LOGIN, folder(950, "Spam", -1));
        store.addFolder(TestMailApplication.LOGIN, folder(500002, "Trash", -1));
        store.addFolder(TestMailApplication.LOGIN, folder(17, "Receipts", -1));
        // Message 2 is the only unread one and sits in Inbox (id 0); drawerListsFoldersAndPicksOne
        // expects the Inbox counter to read 1 because of it.
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "2").put("folder", 0).put("unread", true));
        // Message 3 leaves Trash (500002) non-empty, which is what makes cleanButtonEmptiesTrash
        // find the clean button visible there.
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "3").put("folder", 500002));
    }

    /**
     * Builds the folder JSON the store takes; child is true exactly when parent >= 0 (parent -1
     * gives false), and security starts false, so callers that chain put("security", true) replace
     * it.
     */
    static JSONObject folder(long id, String name, long parent) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("parent", parent)
                .put("child", parent >= 0).put("security", false);
    }

    /**
     * Same as mainScreen but returns the resumed activity instead of its controller.
     */
    static SlideStackActivity openMainScreen() throws Exception {
        return mainScreen().get();
    }

    /** Opens the launcher and then the screen it starts, as the program is used. */
    public static ActivityController<SlideStackActivity> mainScreen() throws Exception {
        // setup() takes the splash activity through create, start and resume, so it can decide
        // which screen to start.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // One-element array so the anonymous Callable can hand the intent it found back to this
        // method.
        final Intent[] next = new Intent[1];
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the application's queue, so each
                // poll consumes at most one and the loop ends at the first started activity.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // For a signed-in account the splash must hand off with ACTION_MAILBOX; any other action
        // fails here before the main screen is built.
        assertEquals(SplashScreenActivity.ACTION_MAILBOX, next[0].getAction());
        // The main activity is built from the very intent the splash started, so its extras and
        // action match real use.
        return Robolectric.buildActivity(SlideStackActivity.class, next[0]).setup();
    }

    /**
     * Lays the folder list out at 600x2000 on each poll, because nothing else does so here, and
     * waits until exactly count rows both exist in the adapter and have been created as child
     * views.
     */
    static ListView awaitFolders(final SlideStackActivity activity, final int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.folders_list);
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 600, 2000);
                // Both counts are checked since the adapter can hold the folders before a layout
                // pass has made their views; 2000 px of height leaves room for every row the tests
                // add.
                return list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    /**
     * Finds the row by adapter item id, which is the folder id, not by position; child index i is
     * used as adapter position i, which holds while the list shows from its first item.
     */
    static View row(ListView list, long folderId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItemId(i) == folderId) {
                return list.getChildAt(i);
            }
        }
        // Thrown as an AssertionError so a missing folder fails the test with the folder id in its
        // message.
        throw new AssertionError("No row of folder " + folderId);
    }

    /** The row of the main list that shows the subject, once the list shows it. */
    static View mailRow(final SlideStackActivity activity, final String subject) throws Exception {
        final View[] row = new View[1];
        // The assignment inside the condition keeps the row the last poll found, so the row is
        // returned without searching again.
        ConfigurationTest.await(() -> (row[0] = findMailRow(activity, subject)) != null);
        return row[0];
    }

    /**
     * Looks once without waiting and returns null when no row has the subject, which is what
     * callers use to check that a row has gone.
     */
    static View findMailRow(SlideStackActivity activity, String subject) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mails_list);
        // The RecyclerView is measured and laid out here because under Robolectric it otherwise
        // has no child views to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows with no R.id.subject view give null and are skipped rather than failing the
            // cast.
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.subject);
            if (text != null && subject.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row of the main list and waits until its message is shown. */
    public static MailViewFragment openRow(SlideStackActivity activity, String subject) throws Exception {
        mailRow(activity, subject).performClick();
        // Waits for the fragment to exist and also reach State.RENDERED, so callers get a message
        // that has finished showing, not one still loading.
        ConfigurationTest.await(() -> activity.getMailViewFragment() != null
                && activity.getMailViewFragment().getState() == MailViewFragment.State.RENDERED);
        return activity.getMailViewFragment();
    }

    /** Runs the drawer's slide to its end; Robolectric draws nothing, so the settling is driven here. */
    static void settle(SlideStackActivity activity) {
        View drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The main screen shows the mail list and the folder drawer; Menu and Back work the drawer. */
    @Test
    public void opensWithListDrawerAndToolbar() throws Exception {
        SlideStackActivity activity = openMainScreen();
        assertTrue(activity.findFragmentByTag("navigation_drawer_mails") instanceof MailListFragment);
        assertTrue(activity.findFragmentByTag("navigation_drawer_folders") instanceof FoldersFragment);
        CustomTabletLandscapeToolbar toolbar = activity.getTabletToolbar();
        assertNotNull(toolbar.getTitleView());
        // With the default qualifiers the container reports one pane; hasTwoPanesOnWideScreens
        // checks the wide case.
        assertFalse(((RelativeLayoutPosition) activity.findViewById(R.id.container)).isTwoPanes());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // A full Menu key press, down then up, opens the drawer, and settle runs the slide so
        // isDrawerOpen sees its final state.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // The first Back only closes the open drawer and leaves the activity running; only the
        // second Back, with the drawer closed, finishes it.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** From the list: a tapped row opens its message over the list, on the window's background. */
    @Test
    public void tappedRowOpensItsMessage() throws Exception {
        SlideStackActivity activity = openMainScreen();
        MailViewFragment message = openRow(activity, "Your transfer");
        // The opened fragment's header must carry this message id for the tapped "Your transfer"
        // row.
        assertEquals("16190000000000000001", message.getHeaderInfo().getMailMessageId());
        // Identity comparison: the message view must be a direct child of that container view, not
        // of some other layer.
        assertTrue(message.getView().getParent() == activity.findViewById(R.id.mail_view_fragment_container));
        assertNotNull(message.getView().getBackground());
    }

    /** On the main screen: the opened message, archived, closes and leaves the list. */
    @Test
    public void archivedMessageClosesAndLeavesList() throws Exception {
        // The Archive folder is added before the screen opens, so the archive action has folder
        // 500009 to move the message to.
        TestMailApplication.server().getStore().addFolder(TestMailApplication.LOGIN, folder(500009, "Archive", -1));
        final SlideStackActivity activity = openMainScreen();
        openRow(activity, "Your transfer");
        // Picks the archive item from the activity's options menu, as a tap on the toolbar action
        // would.
        shadowOf(activity).clickMenuItem(R.id.toolbar_mailview_action_archive);
        // Waits for both the message view to close and the row to leave the list, since either may
        // come first.
        ConfigurationTest.await(() -> activity.getMailViewFragment() == null && findMailRow(activity, "Your transfer") == null);
        // The server must now hold the message in folder 500009, the Archive added above.
        assertEquals(500009, TestMailApplication.server().getStore()
                .findMessage(TestMailApplication.LOGIN, "16190000000000000001").getLong("folder"));
    }

    /** Picked again, the folder shown loads its headers again and shows new mail. */
    @Test
    public void pickingShownFolderAgainShowsNewMail() throws Exception {
        SlideStackActivity activity = openMainScreen();
        ListView folders = awaitFolders(activity, 4);
        // Waits for the first load of Inbox first, so the message added next arrives only on the
        // reload the second pick causes.
        mailRow(activity, "Your transfer");
        TestMailApplication.server().getStore().addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "4")
                .put("folder", 0).put("subject", "Fresh").put("date", 1700000000L));
        // Clicks the Inbox row, position 0 and id 0, which is already the folder shown, to load
        // its headers again.
        folders.performItemClick(row(folders, 0), 0, 0);
        mailRow(activity, "Fresh");
    }

    /** Where the resources give two panes, the list and the mail view are side by side. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void hasTwoPanesOnWideScreens() throws Exception {
        SlideStackActivity activity = openMainScreen();
        assertTrue(((RelativeLayoutPosition) activity.findViewById(R.id.container)).isTwoPanes());
    }

    /** The drawer lists the account's folders with counters; picking one makes it current, closes the drawer and shows it in the list. */
    @Test
    public void drawerListsFoldersAndPicksOne() throws Exception {
        SlideStackActivity activity = openMainScreen();
        ListView list = awaitFolders(activity, 4);
        // The Inbox counter reads 1 because fillMailbox leaves one unread message there.
        TextView counter = (TextView) row(list, 0).findViewById(R.id.counter);
        assertEquals("1", counter.getText().toString());
        assertTrue(counter.isActivated());
        assertEquals("Receipts", ((TextView) row(list, 17).findViewById(R.id.text)).getText().toString());

        // The drawer is opened first so that its closing after the pick can be checked.
        activity.toggleFoldersDrawer();
        settle(activity);
        // Passes position 3 and id 17 as the click's position and id arguments for the Receipts
        // row.
        list.performItemClick(row(list, 17), 3, 17);
        settle(activity);
        assertEquals(17, dataManager.getCurrentFolderId());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        assertEquals("Receipts", activity.getSupportActionBar().getTitle());
        // Receipts holds no messages, so the state line reads the zero count once the folder's
        // headers have loaded.
        ConfigurationTest.await(() -> "0 messages".equals(((TextView) activity.findViewById(R.id.mails_state)).getText().toString()));
    }

    /** A swipe steeper than the configured angle (45°) does not unlock the drawer; a flat one does. */
    @Test
    public void steepSwipeIsIgnoredByTheDrawer() throws Exception {
        SlideStackActivity activity = openMainScreen();
        ExpandedDrawerLayout drawer = (ExpandedDrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Locked first, so an unlocked mode afterwards can only come from the swipe.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // dx 10, dy 60 is about 80.5° from the horizontal (atan 6), above 45°, so the drawer must
        // stay locked.
        swipe(drawer, 10, 60);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        // dx 60, dy 10 is about 9.5° (atan 1/6), below 45°, so this swipe must unlock the drawer.
        swipe(drawer, 60, 10);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
    }

    /**
     * Sends only ACTION_DOWN at (400, 600) and one ACTION_MOVE 50 ms later to
     * onInterceptTouchEvent, which is where the drawer judges the swipe's angle.
     */
    private static void swipe(ExpandedDrawerLayout drawer, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        drawer.onInterceptTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400, 600, 0));
        drawer.onInterceptTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 400 + dx, 600 + dy, 0));
    }

    /** Trash with messages offers the clean button, which empties it on the server; then the button hides. */
    @Test
    public void cleanButtonEmptiesTrash() throws Exception {
        SlideStackActivity activity = openMainScreen();
        final ListView list = awaitFolders(activity, 4);
        // Spam (950) gets no clean button while Trash (500002), holding message 3, does.
        assertEquals(View.GONE, row(list, 950).findViewById(R.id.button_clean).getVisibility());
        View clean = row(list, 500002).findViewById(R.id.button_clean);
        assertEquals(View.VISIBLE, clean.getVisibility());

        clean.performClick();
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays the list out again on each poll so the row read next shows the state after
                // the folder counts change.
                awaitLayout(list);
                return row(list, 500002).findViewById(R.id.button_clean).getVisibility() == View.GONE;
            }
        });
        // Index 2 picks the third folder the store lists; fillMailbox adds Trash third, and its
        // total must now be 0 on the server.
        assertEquals(0, TestMailApplication.server().getStore().getFolders(TestMailApplication.LOGIN)
                .getJSONObject(2).getInt("messages_total"));
    }

    /**
     * Runs one measure and layout pass at 600x2000 without waiting for anything.
     */
    private static void awaitLayout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
    }

    /** The folder drawer shows its folders and the first app of the app-wall ad registered on its slot. */
    @Test
    public void drawerShowsFoldersAndCrossPromotionBanner() throws Exception {
        // Registers the ad on slot 1 before the screen opens, so the drawer's banner can find it
        // when it loads.
        NativeAppwallAd.register(1, "Cloud", "Keep your files");
        SlideStackActivity activity = openMainScreen();
        awaitFolders(activity, 4);
        final TextView banner = (TextView) activity.findViewById(R.id.folders_banner);
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        // The banner joins the app's title and description with a newline.
        assertEquals("Cloud\nKeep your files", banner.getText().toString());
    }

    /** Switching the account resets the folder; logging out goes back to the launcher. */
    @Test
    public void switchesAccountAndLogsOut() throws Exception {
        dataManager.setAccount(new MailboxProfile(OTHER_LOGIN));
        // Both accounts are set so two are known, with the main login current again before the
        // screen opens.
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        SlideStackActivity activity = openMainScreen();
        // Folder 17 is made current so the reset to 0 on account change can be seen.
        dataManager.setFolderId(17);

        activity.onAccountChanged(new MailboxProfile(OTHER_LOGIN));
        assertEquals(OTHER_LOGIN, dataManager.getMailboxContext().getProfile().getLogin());
        assertEquals(0, dataManager.getCurrentFolderId());

        // The accounts are removed as the PIN's overflow action does, one after the other.
        AccountManagerBase accounts = application.getAccountManagerWrapper();
        // Each account is added to the system AccountManager and then removed through the wrapper,
        // first the main login, then OTHER_LOGIN.
        for (final String login : new String[]{TestMailApplication.LOGIN, OTHER_LOGIN}) {
            Account account = new Account(login, "com.my.mail");
            accounts.getAccountManager().addAccountExplicitly(account, null, null);
            accounts.removeAccount(account, null, null, null);
            ConfigurationTest.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // After the first removal one account must remain, after the second none.
                    return dataManager.getAccounts().size() == (login.equals(OTHER_LOGIN) ? 0 : 1);
                }
            });
        }
        // Runs whatever the last removal posted on the main looper, which is what starts the
        // splash screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The restarted splash must get OTHER_LOGIN in EXTRA_ACCOUNT_LOGIN.
        assertEquals(OTHER_LOGIN, next.getStringExtra(SplashScreenActivity.EXTRA_ACCOUNT_LOGIN));
        assertTrue(activity.isFinishing());
    }

    /** An account picked in the drawer shows its own inbox in the list. */
    @Test
    public void pickedAccountShowsItsMail() throws Exception {
        MailStore store = TestMailApplication.server().getStore();
        // The second account gets its own Inbox and one message so its list differs from the main
        // login's.
        store.addAccount(OTHER_LOGIN);
        store.addFolder(OTHER_LOGIN, folder(0, "Inbox", -1));
        store.addMessage(OTHER_LOGIN, new JSONObject().put("id", "b1").put("folder", 0).put("subject", "Beta news"));
        dataManager.setAccount(new MailboxProfile(OTHER_LOGIN));
        // Both accounts are set, the main login last, so the drawer offers the other one while the
        // screen opens on the main login.
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        final SlideStackActivity activity = openMainScreen();
        // Waits for the main login's list first, so the switch is seen against a loaded list.
        mailRow(activity, "Your transfer");

        final RecyclerView accounts = (RecyclerView) activity.findViewById(R.id.accounts_recycler);
        final View[] other = new View[1];
        // Lays the account list out at 600x400 on each poll and treats its children as TextViews
        // whose text is the login.
        ConfigurationTest.await(() -> {
            accounts.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            accounts.layout(0, 0, 600, 400);
            for (int i = 0; i < accounts.getChildCount(); i++) {
                if (OTHER_LOGIN.equals(((TextView) accounts.getChildAt(i)).getText().toString())) {
                    other[0] = accounts.getChildAt(i);
                }
            }
            return other[0] != null;
        });
        other[0].performClick();
        mailRow(activity, "Beta news");
        // After the switch the main login's row must be gone from the list.
        assertNull(findMailRow(activity, "Your transfer"));
    }

    /** A protected folder picked in the drawer asks its password: a wrong one asks again, the right one shows the folder. */
    @Test
    public void protectedFolderAsksItsPassword() throws Exception {
        MailStore store = TestMailApplication.server().getStore();
        // put("security", true) replaces the false that folder() wrote, and the store gets the
        // folder's password.
        store.addFolder(TestMailApplication.LOGIN, folder(23, "Private", -1).put("security", true).put("password", "pa55"));
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "p1").put("folder", 23));
        SlideStackActivity activity = openMainScreen();
        // Five folders now: the four from fillMailbox plus Private.
        ListView list = awaitFolders(activity, 5);
        list.performItemClick(row(list, 23), 4, 23);
        // The wrong password must leave the folder closed and raise a toast; the dialog is then
        // answered again.
        ReadScreenTest.enterPassword("wrong");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        ReadScreenTest.enterPassword("pa55");
        // One message, p1, so the state line uses the singular form.
        ConfigurationTest.await(() -> "1 message".equals(((TextView) activity.findViewById(R.id.mails_state)).getText().toString()));
        assertEquals(23, dataManager.getCurrentFolderId());
    }

    /** Cancel on a protected inbox's password goes to the next account; on another protected folder's, back to the inbox. */
    @Test
    public void cancelledFolderLoginFallsBack() throws Exception {
        MailStore store = TestMailApplication.server().getStore();
        store.addAccount(LOCKED_LOGIN);
        // The locked account's Inbox is protected, so opening the screen on it asks for a password
        // at once.
        store.addFolder(LOCKED_LOGIN, folder(0, "Inbox", -1).put("security", true));
        store.addFolder(TestMailApplication.LOGIN, folder(24, "Vault", -1).put("security", true));
        // Makes the locked account current; cancelling its Inbox password must switch to the main
        // login, as the assert below checks.
        dataManager.setAccount(new MailboxProfile(LOCKED_LOGIN));
        SlideStackActivity activity = openMainScreen();
        cancelPasswordDialog();
        assertEquals(TestMailApplication.LOGIN, dataManager.getMailboxContext().getProfile().getLogin());

        // Five folders: the four from fillMailbox plus Vault.
        ListView list = awaitFolders(activity, 5);
        list.performItemClick(row(list, 24), 4, 24);
        cancelPasswordDialog();
        // Cancelling Vault's password returns to Inbox (0) and keeps the screen open.
        assertEquals(0, dataManager.getCurrentFolderId());
        assertFalse(activity.isFinishing());
    }

    /**
     * Waits for a dialog to be showing, taps its negative button, then idles the looper so the
     * cancel's result runs before the caller asserts.
     */
    private static void cancelPasswordDialog() throws Exception {
        ConfigurationTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A long press on a row enters edit mode with its message checked, the first time under the tutorial (its
     * ring on the pressed row) that a tap closes; taps check and uncheck more; the toolbar flags and deletes the
     * checked messages; Back leaves.
     */
    @Test
    public void longPressEntersEditMode() throws Exception {
        MailStore store = TestMailApplication.server().getStore();
        store.addFolder(TestMailApplication.LOGIN, folder(31, "Work", -1));
        for (int i = 1; i <= 3; i++) {
            // Dates rise with i, and the asserts below rely on the list showing newest first: row
            // 0 is w3, row 1 is w2, row 2 is w1.
            store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "w" + i).put("folder", 31).put("date", 1600000000L + i));
        }
        SlideStackActivity activity = openMainScreen();
        // The folder is switched after the screen opens, so the list reloads Work in place.
        dataManager.setFolderId(31);
        MailListFragment fragment = (MailListFragment) activity.findFragmentByTag("navigation_drawer_mails");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mails_list);
        ConfigurationTest.await(() -> list.getAdapter().getItemCount() == 3);

        // This row is the RecyclerView overload below, which takes an adapter position, not a
        // folder id.
        View pressed = row(list, 0);
        pressed.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isEditMode());
        View tutorial = activity.findFragmentByTag("EDIT_MODE_TUTORIAL").getView();
        // Draws the tutorial onto a bare Canvas whose shadow records drawn circles, so the ring's
        // centre can be read back.
        Canvas canvas = new Canvas();
        tutorial.draw(canvas);
        ShadowCanvas.CirclePaintHistoryEvent ring = shadowOf(canvas).getDrawnCircle(0);
        int[] rowAt = new int[2];
        int[] tutorialAt = new int[2];
        pressed.getLocationInWindow(rowAt);
        tutorial.getLocationInWindow(tutorialAt);
        Rect bounds = new Rect(0, 0, pressed.getWidth(), pressed.getHeight());
        // Moves the pressed row's bounds into the tutorial's coordinates by the difference of
        // their window positions, so the ring's centre can be tested against the row.
        bounds.offset(rowAt[0] - tutorialAt[0], rowAt[1] - tutorialAt[1]);
        assertTrue(bounds.contains((int) ring.centerX, (int) ring.centerY));
        tutorial.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findFragmentByTag("EDIT_MODE_TUTORIAL"));
        // Row 1 is checked; row 2 is checked and then unchecked by the second tap, leaving w3 and
        // w2 checked.
        row(list, 1).performClick();
        row(list, 2).performClick();
        row(list, 2).performClick();
        assertTrue(row(list, 1).isActivated());
        assertFalse(row(list, 2).isActivated());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Flag acts on the checked rows, w3 and w2, then leaves edit mode; w1 stays unflagged.
        menu.performIdentifierAction(R.id.edit_mode_flag, 0);
        ConfigurationTest.await(() -> store.findMessage(TestMailApplication.LOGIN, "w2").optBoolean("flagged"));
        assertTrue(store.findMessage(TestMailApplication.LOGIN, "w3").optBoolean("flagged"));
        assertFalse(store.findMessage(TestMailApplication.LOGIN, "w1").optBoolean("flagged"));
        assertFalse(fragment.isEditMode());

        // The second long press must not show the tutorial again.
        row(list, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findFragmentByTag("EDIT_MODE_TUTORIAL"));
        // Delete moves the checked w3 to folder 500002, Trash, and the Work list drops to two
        // rows.
        menu.performIdentifierAction(R.id.edit_mode_delete, 0);
        ConfigurationTest.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(500002, store.findMessage(TestMailApplication.LOGIN, "w3").getLong("folder"));

        row(list, 0).performLongClick();
        // A full Back press, down then up, must leave edit mode, clear the check, drop the edit
        // menu items and not close the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(fragment.isEditMode());
        assertFalse(row(list, 0).isActivated());
        assertNull(menu.findItem(R.id.edit_mode_flag));
        assertFalse(activity.isFinishing());
    }

    /** The row at the position, the list laid out first. */
    private static View row(RecyclerView list, int position) {
        // Idles first so pending adapter updates are applied; without the layout that follows,
        // findViewHolderForAdapterPosition finds no holder.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
