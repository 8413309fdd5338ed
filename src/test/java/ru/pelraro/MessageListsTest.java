/*
 * Checks how message headers are fetched from the test server's MailStore, kept and shown: the
 * read pagers of ReadActivity, MailListFragment hosted on a bare activity, banners mixed into the
 * list, native ads on the main screen, the interstitial's provider chain and IMAP activation
 * polling. Setup waits until the data manager reports it is initialized and then makes the main
 * login current. Waiting goes through until, which alternates short real sleeps, letting
 * background work answer, with idling the main looper, and asserts the condition at the end. Tests
 * of timed behaviour move the looper's clock on with idleFor to reach retries and ad timeouts.
 */
package ru.pelraro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.EndlessAdapterWrapper;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.fragments.mailbox.InterstitialsFragment;
import ru.pelraro.fragments.mailbox.MailListFragment;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.ReadActivity;
import ru.pelraro.ui.ReadSearchActivity;
import standin.mailapi.MailStore;

/**
 * The message lists: headers from the mail API stand-in, stored, shown and paged.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListsTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailStore store;
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws Exception {
        store = TestMailApplication.server().getStore();
        dataManager = app.getDataManager();
        // The observer only sets a flag, and the account is set only after initialization is seen,
        // so it is not set on a data manager still starting.
        final boolean[] ready = new boolean[1];
        dataManager.addInitializedObserver(result -> ready[0] = true);
        until(() -> ready[0]);
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
    }

    /** The read pager of a folder shows its first page, and its end loads the rest, then no more. */
    @Test
    public void readPagerPagesFolderHeaders() throws Exception {
        store.addFolder(TestMailApplication.LOGIN, new JSONObject().put("id", 7).put("name", "Receipts"));
        // Twenty-five messages, so the pager needs more than its first page of 20.
        for (int i = 1; i <= 25; i++) {
            store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "m" + i).put("folder", 7)
                    .put("subject", "Subject " + i).put("from", "sender" + i + "@mailhost.example").put("date", 1600000000L + i));
        }
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class,
                new Intent().putExtra(ReadActivity.EXTRA_FOLDER_ID, 7L)).setup().get();
        EndlessAdapterWrapper<MailMessagesAdapter> pager = activity.getPagerController().getHeadersAdapter();
        awaitCount(pager.getWrappedAdapter(), 20);
        // Headers come newest first, and Subject 25 has the latest date.
        assertEquals("Subject 25", pager.getWrappedAdapter().getItem(0).getSubject());
        // The endless wrapper shows one item beyond the 20 headers while more may load.
        assertEquals(21, pager.getItemCount());

        RecyclerView view = (RecyclerView) activity.findViewById(R.id.headers_pager);
        // Scrolling to position 20, the extra item, makes the wrapper load the rest.
        view.scrollToPosition(20);
        awaitCount(pager.getWrappedAdapter(), 25);
        assertEquals("Subject 1", pager.getWrappedAdapter().getItem(24).getSubject());
        // With all 25 loaded the wrapper adds no extra item.
        assertEquals(25, pager.getItemCount());

        boolean[] updated = new boolean[1];
        pager.getWrappedAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updated[0] = true;
            }
        });
        // Asking for more once everything is loaded must still end in a change notice, and the
        // count stays at 25.
        activity.getPagerController().onLoadMore();
        until(() -> updated[0]);
        assertEquals(25, pager.getItemCount());
    }

    /** The read pagers of a thread and of a search show the headers the server has for them. */
    @Test
    public void readPagersOfThreadAndSearch() throws Exception {
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "a").put("thread", "t-1").put("from", "ann@mailhost.example").put("date", 1600000001L));
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "b").put("thread", "t-1").put("from", "bob@mailhost.example").put("date", 1600000002L));
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "c").put("thread", "t-2").put("from", "ann@mailhost.example").put("date", 1600000003L));
        ReadActivity thread = Robolectric.buildActivity(ReadActivity.class,
                new Intent().putExtra(ReadActivity.EXTRA_THREAD_ID, "t-1")).setup().get();
        awaitCount(thread.getPagerController().getHeadersAdapter().getWrappedAdapter(), 2);
        assertEquals("b", thread.getPagerController().getHeadersAdapter().getWrappedAdapter().getItem(0).getId());

        ReadActivity search = Robolectric.buildActivity(ReadSearchActivity.class, new Intent().putExtra(
                ReadSearchActivity.EXTRA_MAILBOX_SEARCH, (Parcelable) MailboxSearch.createSearchForFrom("ann@mailhost.example"))).setup().get();
        awaitCount(search.getPagerController().getHeadersAdapter().getWrappedAdapter(), 2);
        assertEquals("c", search.getPagerController().getHeadersAdapter().getWrappedAdapter().getItem(0).getId());
    }

    /**
     * The mail list shows the current folder's headers and their number; a folder the server does
     * not have resets the current folder; a refresh the server refuses tells an error, offline it
     * tells there is no network.
     */
    @Test
    public void mailListShowsFolderOrItsFailure() throws Exception {
        store.addFolder(TestMailApplication.LOGIN, new JSONObject().put("id", 5).put("name", "Travel"));
        for (int i = 1; i <= 3; i++) {
            store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "t" + i).put("folder", 5).put("date", 1600000000L + i));
        }
        dataManager.setFolderId(5L);
        MailListFragment folder = showMailList();
        until(() -> "3 messages".equals(state(folder)));
        assertEquals(3, ((RecyclerView) folder.getView().findViewById(R.id.mails_list)).getAdapter().getItemCount());

        // Folder 99 is not on the server, so loading it must reset the current folder to 0.
        dataManager.setFolderId(99L);
        showMailList();
        until(() -> dataManager.getCurrentFolderId() == 0L);

        // The earlier lists stay on their screens and follow the account too, so each wait is for its own list.
        String error = app.getString(R.string.checknew_completed_with_error);
        // The store has no such account, so its refresh fails and shows the error string in the
        // state line and in a toast.
        dataManager.setAccount(new MailboxProfile("unknown.user@mailhost.example"));
        MailListFragment list = showMailList();
        until(() -> error.equals(state(list)));
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // Toasts are reset first, so the error toast checked last must come from the offline load.
        ShadowToast.reset();
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MailListFragment offline = showMailList();
        until(() -> app.getString(R.string.mapp_restore_inet).equals(state(offline)));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pulled down, the mail list loads its headers again and shows the new mail; then its spinner stops. The
     * spinner tells the list at the end of its animation, which Robolectric runs only in real draw traversals.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingListDownShowsNewMail() throws Exception {
        store.addFolder(TestMailApplication.LOGIN, new JSONObject().put("id", 6).put("name", "News"));
        store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "n1").put("folder", 6).put("date", 1600000001L));
        dataManager.setFolderId(6L);
        // Real draw traversals are switched on for this test only and switched off in finally,
        // because the setting is static and would carry over to other tests.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            MailListFragment list = showMailList();
            until(() -> "1 message".equals(state(list)));
            store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "n2").put("folder", 6).put("date", 1600000002L));

            SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getView().findViewById(R.id.mails_refresh);
            long time = SystemClock.uptimeMillis();
            // Drags down from y 50 to 400 in 50 px steps and lifts, so the layout starts
            // refreshing, as the assert right after checks.
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 50, 0));
            for (int y = 100; y <= 400; y += 50) {
                pull.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 100, 400, 0));
            assertTrue(pull.isRefreshing());
            // Waits for both the second message and the spinner stopping, since the list count can
            // update before the animation ends.
            until(() -> "2 messages".equals(state(list)) && !pull.isRefreshing());
            assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.mails_list)).getAdapter().getItemCount());
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    /** While the account's IMAP activation is not ready the list tells so and asks again, until the server is ready. */
    @Test
    public void mailListWaitsForImapActivation() throws Exception {
        String login = "imap.user@mailhost.example";
        store.addAccount(login);
        store.addFolder(login, new JSONObject().put("id", 0).put("name", "Inbox"));
        store.addMessage(login, new JSONObject().put("id", "i1").put("folder", 0));
        // Activation is reported not ready, so the list shows that and keeps asking.
        store.setImapActivationReady(login, false);
        dataManager.setAccount(new MailboxProfile(login));
        MailListFragment list = showMailList();
        until(() -> app.getString(R.string.imap_not_ready).equals(state(list)));
        store.setImapActivationReady(login, true);
        // A poll asked before this may still answer "not ready" and post its retry 5 s after its answer.
        until(() -> {
            // Each poll moves the looper 5 s, long enough for a retry posted 5 s after a late
            // answer to run.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            return "1 message".equals(state(list));
        });
    }

    /**
     * Each call builds a new ListHost and adds a fresh fragment with commitNow, so the fragment's
     * view exists when it is returned.
     */
    private MailListFragment showMailList() {
        MailListFragment list = new MailListFragment();
        Robolectric.buildActivity(ListHost.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, list).commitNow();
        return list;
    }

    /**
     * The text of the list's R.id.mails_state line, which the tests compare with expected counts
     * or messages.
     */
    private static String state(MailListFragment list) {
        return ((TextView) list.getView().findViewById(R.id.mails_state)).getText().toString();
    }

    /**
     * Empty concrete BaseMailActivity, giving MailListFragment a host.
     */
    public static class ListHost extends BaseMailActivity {
    }

    /** The list's served banners go among its messages: first position, interval, minimum letters. */
    @Test
    public void bannersArePlacedAmongMessages() throws Exception {
        JSONArray banners = new JSONArray();
        for (int i = 0; i < 3; i++) {
            // Three banners, each with one MYTARGET provider rated 4.
            banners.put(new JSONObject().put("providers", new JSONArray().put(new JSONObject().put("type", "MYTARGET").put("rating", 4))));
        }
        store.setAds("MAILLIST", new JSONObject().put("banners", new JSONObject().put("items", banners).put("settings",
                new JSONObject().put("first_position", 2).put("interval", 4).put("letter_injection_min", 3))));
        MailMessagesAdapter messages = new MailMessagesAdapter(RuntimeEnvironment.getApplication());
        BannersAdapterWrapper list = new BannersAdapterWrapper(messages, new BannersAdapter());
        // With 12 headers the three banners go at 2, 6 and 10 (2, then every 4), for 15 items.
        messages.setItems(headers(12));
        awaitCount(list, 15);
        // bannerPositions counts items with a stable id, so it relies on message rows reporting
        // NO_ID.
        assertEquals(Arrays.asList(2, 6, 10), bannerPositions(list));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("analytics_events", 0)
                .getString("Ad_Case_State", "").contains("adDisplayCase=1"));

        // With 6 headers only two banners fit, at 2 and 6.
        messages.setItems(headers(6));
        assertEquals(Arrays.asList(2, 6), bannerPositions(list));
        messages.setItems(headers(2));
        // Two headers are fewer than the minimum of 3, so no banner is placed and the count is
        // just 2.
        assertEquals(2, list.getItemCount());
    }

    /**
     * The main screen's list shows the native ads registered on its Google banners' ad units,
     * bound by the Google binders, which a tap reaches; a unit with none leaves its banner to its next provider.
     */
    @Test
    public void mainListShowsRegisteredNativeAds() throws Exception {
        // Registers one app-install ad and one content ad on their ad units; list-none gets none.
        AdLoader.registerAppInstallAd("list-app", "Notes", "Keep your notes", "Install", null, null, 4.5, "Play Store");
        AdLoader.registerContentAd("list-content", "Shoes", "Autumn sale", "Shop", null, null, "Shoe shop");
        store.addFolder(TestMailApplication.LOGIN, new JSONObject().put("id", 21).put("name", "Offers"));
        for (int i = 1; i <= 3; i++) {
            store.addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", "o" + i).put("folder", 21).put("date", 1600000000L + i));
        }
        // The third banner tries Google on list-none first and then MYTARGET rated 4.
        JSONArray banners = new JSONArray().put(providers(google("list-app"))).put(providers(google("list-content")))
                .put(providers(google("list-none"), new JSONObject().put("type", "MYTARGET").put("rating", 4)));
        store.setAds("MAILLIST", new JSONObject().put("banners", new JSONObject().put("items", banners).put("settings",
                new JSONObject().put("first_position", 1).put("interval", 2).put("letter_injection_min", 1))));
        try {
            dataManager.setFolderId(21L);
            RecyclerView list = (RecyclerView) MainScreenTest.openMainScreen().findViewById(R.id.mails_list);
            until(() -> {
                list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 600, 3000);
                // Waits for six children, a non-text holder at 5 (the MYTARGET fallback) and
                // headlines bound on both Google banners.
                return list.getChildCount() == 6 && !(holder(list, 5) instanceof BannersAdapter.BannerTextHolder)
                        && ((BannersAdapter.BannerTextHolder) holder(list, 1)).headlineView.length() > 0
                        && ((BannersAdapter.BannerTextHolder) holder(list, 3)).headlineView.length() > 0;
            });
            BannersAdapter.BannerImageHolder app = (BannersAdapter.BannerImageHolder) holder(list, 1);
            assertEquals("Notes", app.headlineView.getText().toString());
            assertEquals("Play Store", app.storeView.getText().toString());
            assertEquals(4.5f, app.ratingView.getRating(), 0f);
            BannersAdapter.BannerImageHolder content = (BannersAdapter.BannerImageHolder) holder(list, 3);
            assertEquals("Shoes", content.headlineView.getText().toString());
            assertEquals("Shoe shop", content.labelView.getText().toString());
            // The content ad has no rating, so its rating bar is invisible.
            assertEquals(View.INVISIBLE, content.ratingView.getVisibility());
            assertEquals(4f, ((BannersAdapter.BannerHolder) holder(list, 5)).ratingBar.getRating(), 0f);
            // A tap on an ad's text or store reaches its ad network.
            app.headlineView.performClick();
            app.storeView.performClick();
            content.callToActionView.performClick();
            // Two taps on the app ad and one on the content ad must each reach their ad unit.
            assertEquals(2, AdLoader.clicks("list-app"));
            assertEquals(1, AdLoader.clicks("list-content"));
        } finally {
            // Clears the MAILLIST ads even when an assertion fails.
            store.setAds("MAILLIST", null);
        }
    }

    /**
     * Looks up by child index; after the layout above the tests take it as the adapter position.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        return list.getChildViewHolder(list.getChildAt(position));
    }

    private static JSONObject google(String adUnit) throws Exception {
        return new JSONObject().put("type", "GOOGLE").put("placement_id", adUnit);
    }

    private static JSONObject providers(JSONObject... providers) throws Exception {
        return new JSONObject().put("providers", new JSONArray(Arrays.asList(providers)));
    }

    /**
     * Headers with only ids h0, h1 and so on, enough for the adapter to count and place banners.
     */
    private static List<MailMessage> headers(int count) {
        List<MailMessage> headers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MailMessage header = new MailMessage();
            header.setId("h" + i);
            headers.add(header);
        }
        return headers;
    }

    private static List<Integer> bannerPositions(BannersAdapterWrapper list) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItemId(i) != RecyclerView.NO_ID) {
                positions.add(i);
            }
        }
        return positions;
    }

    /** An interstitial tries each provider; the ads stand-in fills none, so the host is told it ended. */
    @Test
    public void interstitialTriesEachProviderThenReturns() throws Exception {
        InterstitialHost host = showInterstitial(10000, google("unit-1").put("delay_timeout", 2000), google("unit-2"));
        // Neither unit fills, so the host is told the interstitial ended, and both failures are
        // counted.
        until(() -> host.finished[0] > 0);

        assertEquals(2, interstitialErrors());
    }

    /** The overall deadline, passed while a provider with a delay timeout still loads, ends the interstitial once. */
    @Test
    public void interstitialDeadlineEndsItOnce() throws Exception {
        // unit-slow takes 20 s, more than its 15 s delay timeout and the overall 10 s deadline.
        InterstitialAd.registerLoadTime("unit-slow", 20000);
        InterstitialHost host = showInterstitial(10000, google("unit-none"), google("unit-slow").put("delay_timeout", 15000));
        until(() -> interstitialErrors() == 1);
        // Thirty seconds pass every timer, and the host must still have been told only once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, host.finished[0]);
    }

    /** After a provider with a delay timeout fails, the next one, with none, has the time it takes. */
    @Test
    public void interstitialWaitsForProviderAfterFailedOne() throws Exception {
        // unit-late takes 3 s; unit-quick fails, and its 1 s delay timeout does not cut unit-late
        // short.
        InterstitialAd.registerLoadTime("unit-late", 3000);
        InterstitialHost host = showInterstitial(0, google("unit-quick").put("delay_timeout", 1000), google("unit-late"));
        until(() -> interstitialErrors() == 1);
        // At 2 s unit-late is still loading, so the host has not been told.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, host.finished[0]);
        // By 4 s unit-late has failed too, giving two errors and a single end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, interstitialErrors());
        assertEquals(1, host.finished[0]);
    }

    private InterstitialHost showInterstitial(long timeout, JSONObject... providers) throws Exception {
        // Sets the interstitial's overall timeout and its providers in order, then hosts the
        // fragment with commitNow so it starts at once.
        store.setAds("MAILLIST", new JSONObject().put("interstitial", new JSONObject().put("timeout", timeout)
                .put("providers", new JSONArray(Arrays.asList(providers)))));
        InterstitialHost host = Robolectric.buildActivity(InterstitialHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(InterstitialsFragment.newInstance(
                new InterstitialAdvertisingContentInfo(Advertising.Location.MAILLIST), true), "interstitial").commitNow();
        return host;
    }

    /**
     * Reads the error count kept in the analytics_application preferences, 0 when none has been
     * stored.
     */
    private static int interstitialErrors() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("analytics_application", 0).getInt("Ad_Interstitial_Error", 0);
    }

    public static class InterstitialHost extends FragmentActivity implements InterstitialsFragment.Callback {
        /**
         * Counts each onInterstitialFinished call, so tests can tell one end from several.
         */
        final int[] finished = new int[1];

        @Override
        public void onInterstitialFinished() {
            finished[0]++;
        }
    }

    private static void awaitCount(RecyclerView.Adapter<?> adapter, int count) throws Exception {
        until(() -> adapter.getItemCount() == count);
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries of 10 ms real sleep, about 5 s, each followed by idling the main looper;
        // the final assert makes a timeout fail the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Polling for IMAP activation ends after its sixth retry (5 s, doubled up to 160 s); then the list asks no more. */
    @Test
    public void imapPollingEndsAfterSixthRetry() throws Exception {
        String login = imapNotReadyAccount("imap.end@mailhost.example");
        MailListFragment list = showMailList();
        String notReady = app.getString(R.string.imap_not_ready);
        until(() -> notReady.equals(state(list)));
        idleSeconds(1000);
        store.setImapActivationReady(login, true);
        // Even 400 s more must leave the not-ready text in place.
        idleSeconds(400);
        assertEquals(notReady, state(list));
    }

    /**
     * Adds an account whose Inbox holds one message but whose IMAP activation is not ready, and
     * makes it current.
     */
    private String imapNotReadyAccount(String login) throws Exception {
        store.addAccount(login);
        store.addFolder(login, new JSONObject().put("id", 0).put("name", "Inbox"));
        store.addMessage(login, new JSONObject().put("id", "i1").put("folder", 0));
        store.setImapActivationReady(login, false);
        dataManager.setAccount(new MailboxProfile(login));
        return login;
    }

    /** Lets the seconds pass in steps of 10 s, with time for the server's answers between them. */
    private static void idleSeconds(int seconds) throws Exception {
        // A 30 ms real sleep before each 10 s step lets the server's answers arrive; 1000 s is 100
        // steps.
        for (int i = 0; i < seconds; i += 10) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
    }
}
