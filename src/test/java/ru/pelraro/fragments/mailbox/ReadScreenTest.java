package ru.pelraro.fragments.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.Callable;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ReadActivity;
import standin.mailapi.MailApiServer;
import standin.mailapi.MailStore;

/**
 * The read screen, opened from the read activity's intent with a message of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadScreenTest {

    private static final String LOGIN = "alpha.user@mailhost.example";

    private MailStore store;

    @Before
    public void setUp() throws Exception {
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        store = server().getStore();
        final CommonDataManager dataManager = app.getDataManager();
        final boolean[] ready = new boolean[1];
        dataManager.addInitializedObserver(new DoneObserver<Object>() {
            @Override
            public void onDone(Object result) {
                ready[0] = true;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready[0];
            }
        });
        dataManager.setAccount(new MailboxProfile(LOGIN));
    }

    /** J25: subject, date, sender, the body with its inline image, the attachments. */
    @Test
    public void opensAndReadsMessage() throws Exception {
        store.addMessage(LOGIN, message("m25").put("cc", "Carol <carol@mailhost.example>")
                .put("body", "<p>Hello</p><img src=\"cid:logo\"/>")
                .put("attaches", new JSONArray()
                        .put(part("1", "logo.png", "image/png").put("ContentID", "logo"))
                        .put(part("2", "report.txt", "text/plain"))));
        MailViewFragment fragment = open("m25");

        assertEquals("Lunch", text(fragment, R.id.mailbox_mailmessage_content_theme));
        assertEquals("1 attachment, 4 B", text(fragment, R.id.mailbox_attach_count_label));
        String html = shadowOf(fragment.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<p>Hello</p>"));
        WebResourceResponse logo = shadowOf(fragment.getWebView()).getWebViewClient()
                .shouldInterceptRequest(fragment.getWebView(), request("cid:logo"));
        assertEquals("image/png", logo.getMimeType());
        assertEquals("data", new java.util.Scanner(logo.getData()).next());
    }

    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        };
    }

    static JSONObject message(String id) throws Exception {
        return new JSONObject().put("id", id).put("folder", 0).put("subject", "Lunch").put("date", 1600000000L)
                .put("from", "bob@mailhost.example").put("from_full", "Bob <bob@mailhost.example>").put("to", LOGIN)
                .put("unread", true);
    }

    static JSONObject part(String id, String name, String type) throws Exception {
        return new JSONObject().put("PartID", id).put("FileName", name).put("ContentType", type).put("FileSize", "4")
                .put("data", Base64.encodeToString("data".getBytes("UTF-8"), Base64.NO_WRAP));
    }

    /** Opens the message in the read activity, as its intent does, and waits until it is shown. */
    static MailViewFragment open(String id) throws Exception {
        MailMessage header = new MailMessage();
        header.setId(id);
        header.setFolderId(0);
        header.setSubject("Lunch");
        header.setFrom("bob@mailhost.example");
        header.setAccountName(LOGIN);
        header.setDate(new Date(1600000000000L));
        header.setUnread(true);
        Intent intent = new MailViewFragment.MailMessageHeaderInfo(header).getViewActivityIntent(RuntimeEnvironment.getApplication());
        final ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MailViewFragment fragment = activity.getCurrentMailViewFragment();
                return fragment != null && fragment.getState() == MailViewFragment.State.RENDERED
                        && fragment.getWebView().getVisibility() == android.view.View.VISIBLE;
            }
        });
        return activity.getCurrentMailViewFragment();
    }

    static String text(MailViewFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static MailApiServer server() {
        return ru.pelraro.TestMailApplication.server();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("Condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
