/*
 * Robolectric tests of how the app handles pushes: a broadcast carrying a URL, broadcasts that
 * must be ignored, and a server-side change to push filters followed by a change notification.
 * Each test works on the shared application instance and checks the outcome through Robolectric's
 * shadow of that application (the activities it started) or through the ORMLite DAO of stored
 * filters. Outcomes that arrive asynchronously are polled with ConfigurationTest.await instead of
 * being asserted right after the trigger.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;
import ru.pelraro.util.push.PushUrlReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The cast throws ClassCastException if the test application is not a MailApplication.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

    /** A pushed URL is opened through the app's Navigator, with the push's extras. */
    @Test
    public void opensPushedUrl() throws Exception {
        Bundle extras = new Bundle();
        // This flag goes into the nested extras bundle and is checked on the opened activity, so
        // the receiver must carry that bundle's entries onto the intent it starts.
        extras.putBoolean("from_push", true);
        // The action string comes from resources and the package is set explicitly, so only this
        // app's receivers registered for that action get the broadcast.
        app.sendBroadcast(new Intent(app.getString(R.string.action_open_push_url)).setPackage(app.getPackageName())
                .putExtra(PushUrlReceiver.EXTRA_PUSH_URL, "https://mailhost.example/promo")
                .putExtra(PushUrlReceiver.EXTRA_INTENT_EXTRAS, extras));
        // Peeking does not consume the queued intent, so the next line can still take it.
        ConfigurationTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://mailhost.example/promo", opened.getDataString());
        assertTrue(opened.getBooleanExtra("from_push", false));
    }

    /** A broadcast without a URL, or with another action, opens nothing (paths are found at once once signed in). */
    @Test
    public void ignoresBroadcastWithoutUrlOrOfOtherAction() throws Exception {
        FiltersTest.signIn(app, TestMailApplication.LOGIN);
        // First case: the right action with no URL extra.
        app.sendBroadcast(new Intent(app.getString(R.string.action_open_push_url)).setPackage(app.getPackageName()));
        // Second case: onReceive is called directly, so no intent filter screens the action, and
        // the receiver itself must reject it.
        new PushUrlReceiver().onReceive(app, new Intent("ru.pelraro.action.OTHER")
                .putExtra(PushUrlReceiver.EXTRA_PUSH_URL, "https://mailhost.example/promo"));
        // Idling, then waiting 200 ms, then idling again lets background work post back to the
        // main looper; anything started after that fixed window would go unnoticed.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** When the stored push filters change, the app's PushController refreshes them from the server. */
    @Test
    public void refreshesPushFiltersWhenTheyChange() throws Exception {
        // The server holds one folder (id 0) and one sender (id 7), which is why the DAO is
        // expected to reach exactly two rows.
        TestMailApplication.server().getStore().setPushFilters(TestMailApplication.LOGIN, new JSONObject()
                .put("folders", new JSONArray().put(new JSONObject().put("id", 0).put("name", "Inbox")))
                .put("senders", new JSONArray().put(new JSONObject().put("id", 7).put("name", "boss@work.example"))));
        FiltersTest.signIn(app, TestMailApplication.LOGIN);
        Dao<PushFilterEntity, Integer> filters = app.getDataManager().getDao(PushFilterEntity.class);
        // This notification for the push-filter content type is the trigger under test.
        app.getDataManager().notifyResourceChanged("vnd.com.my.mailbox.content.push_filter_item");
        ConfigurationTest.await(() -> filters.countOf() == 2);
        // Matching both name and type checks that the sender row was stored as SENDER, not just
        // that two rows exist.
        Map<String, Object> sender = new HashMap<>();
        sender.put("name", "boss@work.example");
        sender.put("type", PushFilter.Type.SENDER);
        assertEquals(1, filters.queryForFieldValues(sender).size());
    }
}
