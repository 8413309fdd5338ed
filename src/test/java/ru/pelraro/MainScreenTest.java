package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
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
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import ru.pelraro.fragments.mailbox.FoldersFragment;
import ru.pelraro.fragments.mailbox.MailListFragment;
import ru.pelraro.fragments.tutorial.EditModeTutorialFragment;
import ru.pelraro.fragments.view.EditModeTutorialView;
import ru.pelraro.fragments.view.RelativeLayoutPosition;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.MailBoxFolder;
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
    static final String OTHER_LOGIN = "beta.user@mailhost.example";

    private final MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();
    private final CommonDataManager dataManager = CommonDataManager.from(application);

    @Before
    public void signIn() throws Exception {
        MailStore store = TestMailApplication.server().getStore();
        store.addFolder(TestMailApplication.LOGIN, folder(0, "Inbox", -1));
        store.addFolder(TestMailApplication.LOGIN, folder(950, "Spam", -1));
        store.addFolder(TestMailApplication.LOGIN, folder(500002, "Trash", -1));
        store.addFolder(TestMailApplication.LOGIN, folder(17, "Receipts", -1));
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "2").put("folder", 0).put("unread", true));
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "3").put("folder", 500002));
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
    }

    static JSONObject folder(long id, String name, long parent) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("parent", parent)
                .put("child", parent >= 0).put("security", false);
    }

    /** Opens the launcher and then the screen it starts, as the program is used. */
    static SlideStackActivity openMainScreen() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = new Intent[1];
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(SplashScreenActivity.ACTION_MAILBOX, next[0].getAction());
        return Robolectric.buildActivity(SlideStackActivity.class, next[0]).setup().get();
    }

    static ListView awaitFolders(final SlideStackActivity activity, final int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.folders_list);
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 600, 2000);
                return list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    static View row(ListView list, long folderId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItemId(i) == folderId) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row of folder " + folderId);
    }

    /** Runs the drawer's slide to its end; Robolectric draws nothing, so the settling is driven here. */
    static void settle(SlideStackActivity activity) {
        View drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** J16: the main screen shows the mail list and the folder drawer; Menu and Back work the drawer. */
    @Test
    public void opensWithListDrawerAndToolbar() throws Exception {
        SlideStackActivity activity = openMainScreen();
        assertTrue(activity.findFragmentByTag("navigation_drawer_mails") instanceof MailListFragment);
        assertTrue(activity.findFragmentByTag("navigation_drawer_folders") instanceof FoldersFragment);
        CustomTabletLandscapeToolbar toolbar = activity.getTabletToolbar();
        assertNotNull(toolbar.getTitleView());
        assertFalse(((RelativeLayoutPosition) activity.findViewById(R.id.container)).isTwoPanes());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Where the resources give two panes, the list and the mail view are side by side. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void hasTwoPanesOnWideScreens() throws Exception {
        SlideStackActivity activity = openMainScreen();
        assertTrue(((RelativeLayoutPosition) activity.findViewById(R.id.container)).isTwoPanes());
    }

    /** J17: the drawer lists the account's folders with counters; picking one makes it current, closes the drawer and shows it in the list. */
    @Test
    public void drawerListsFoldersAndPicksOne() throws Exception {
        SlideStackActivity activity = openMainScreen();
        ListView list = awaitFolders(activity, 4);
        TextView counter = (TextView) row(list, 0).findViewById(R.id.counter);
        assertEquals("1", counter.getText().toString());
        assertTrue(counter.isActivated());
        assertEquals("Receipts", ((TextView) row(list, 17).findViewById(R.id.text)).getText().toString());

        activity.toggleFoldersDrawer();
        settle(activity);
        list.performItemClick(row(list, 17), 3, 17);
        settle(activity);
        assertEquals(17, dataManager.getCurrentFolderId());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        assertEquals("Receipts", activity.getSupportActionBar().getTitle());
        ConfigurationTest.await(() -> "0 messages".equals(((TextView) activity.findViewById(R.id.mails_state)).getText().toString()));
    }

    /** A swipe steeper than the configured angle (45°) does not unlock the drawer; a flat one does. */
    @Test
    public void steepSwipeIsIgnoredByTheDrawer() throws Exception {
        SlideStackActivity activity = openMainScreen();
        ExpandedDrawerLayout drawer = (ExpandedDrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        swipe(drawer, 10, 60);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        swipe(drawer, 60, 10);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
    }

    private static void swipe(ExpandedDrawerLayout drawer, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        drawer.onInterceptTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400, 600, 0));
        drawer.onInterceptTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 400 + dx, 600 + dy, 0));
    }

    /** J18: Trash with messages offers the clean button, which empties it on the server; then the button hides. */
    @Test
    public void cleanButtonEmptiesTrash() throws Exception {
        SlideStackActivity activity = openMainScreen();
        final ListView list = awaitFolders(activity, 4);
        assertEquals(View.GONE, row(list, 950).findViewById(R.id.button_clean).getVisibility());
        View clean = row(list, 500002).findViewById(R.id.button_clean);
        assertEquals(View.VISIBLE, clean.getVisibility());

        clean.performClick();
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                awaitLayout(list);
                return row(list, 500002).findViewById(R.id.button_clean).getVisibility() == View.GONE;
            }
        });
        assertEquals(0, TestMailApplication.server().getStore().getFolders(TestMailApplication.LOGIN)
                .getJSONObject(2).getInt("messages_total"));
    }

    private static void awaitLayout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
    }

    /** J20: the folder drawer shows its folders and the first app of the app-wall ad registered on its slot. */
    @Test
    public void drawerShowsFoldersAndCrossPromotionBanner() throws Exception {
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
        assertEquals("Cloud\nKeep your files", banner.getText().toString());
    }

    /** J15: switching the account resets the folder; logging out goes back to the launcher. */
    @Test
    public void switchesAccountAndLogsOut() throws Exception {
        dataManager.setAccount(new MailboxProfile(OTHER_LOGIN));
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        SlideStackActivity activity = openMainScreen();
        dataManager.setFolderId(17);

        activity.onAccountChanged(new MailboxProfile(OTHER_LOGIN));
        assertEquals(OTHER_LOGIN, dataManager.getMailboxContext().getProfile().getLogin());
        assertEquals(0, dataManager.getCurrentFolderId());

        // The accounts are removed as the PIN's overflow action does, one after the other.
        AccountManagerBase accounts = application.getAccountManagerWrapper();
        for (final String login : new String[]{TestMailApplication.LOGIN, OTHER_LOGIN}) {
            Account account = new Account(login, "com.my.mail");
            accounts.getAccountManager().addAccountExplicitly(account, null, null);
            accounts.removeAccount(account, null, null, null);
            ConfigurationTest.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dataManager.getAccounts().size() == (login.equals(OTHER_LOGIN) ? 0 : 1);
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OTHER_LOGIN, next.getStringExtra(SplashScreenActivity.EXTRA_ACCOUNT_LOGIN));
        assertTrue(activity.isFinishing());
    }

    /** J15: a cancelled folder login goes back to the inbox; in the inbox, to the next account. */
    @Test
    public void cancelledFolderLoginFallsBack() throws Exception {
        dataManager.setAccount(new MailboxProfile(OTHER_LOGIN));
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        SlideStackActivity activity = openMainScreen();
        MailBoxFolder receipts = new MailBoxFolder();
        receipts.setId(17);
        dataManager.setFolderId(17);
        activity.onFolderLoginCancelled(receipts);
        assertEquals(0, dataManager.getCurrentFolderId());
        assertEquals(TestMailApplication.LOGIN, dataManager.getMailboxContext().getProfile().getLogin());

        activity.onFolderLoginCancelled(new MailBoxFolder());
        assertEquals(OTHER_LOGIN, dataManager.getMailboxContext().getProfile().getLogin());
        assertFalse(activity.isFinishing());
    }

    /** J23: the edit-mode tutorial shows over the screen and takes updated avatar positions. */
    @Test
    public void editModeTutorialShowsAndUpdates() throws Exception {
        SlideStackActivity activity = openMainScreen();
        activity.showEditModeTutorial(new EditModeTutorialView.AvatarsParams(Arrays.asList(new Rect(10, 10, 50, 50))));
        shadowOf(Looper.getMainLooper()).idle();
        EditModeTutorialFragment fragment = (EditModeTutorialFragment) activity.findFragmentByTag("EDIT_MODE_TUTORIAL");
        EditModeTutorialView view = (EditModeTutorialView) fragment.getView();
        assertTrue(view.getParent() == activity.findViewById(R.id.container));

        EditModeTutorialView.AvatarsParams moved = new EditModeTutorialView.AvatarsParams(Arrays.asList(new Rect(10, 90, 50, 130)));
        activity.updateEditModeTutorial(moved);
        assertTrue(view.getAvatarsParams() == moved);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findFragmentByTag("EDIT_MODE_TUTORIAL"));
    }
}
