package ru.pelraro.fragments.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.MenuInflater;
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
        if (store.getFolders(LOGIN).length() == 0) {
            store.addFolder(LOGIN, folder(0, "Inbox", false));
        }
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

    /** J28: reading marks the message read; its buttons flag, unflag and mark it unread on the server. */
    @Test
    public void marksReadUnreadAndFlags() throws Exception {
        store.addMessage(LOGIN, message("m28").put("body", "<p>Hi</p>"));
        final MailViewFragment fragment = open("m28");
        awaitStored("m28", "unread", false);

        fragment.getView().findViewById(R.id.mailbox_mailmessage_content_flagged).performClick();
        awaitStored("m28", "flagged", true);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getHeaderInfo().isFlagged() && !fragment.getHeaderInfo().isNew();
            }
        });
        fragment.getView().findViewById(R.id.mailbox_mailmessage_content_flagged).performClick();
        awaitStored("m28", "flagged", false);
        fragment.getView().findViewById(R.id.mailbox_mailmessage_content_readed).performClick();
        awaitStored("m28", "unread", true);
    }

    /** J29: archive, spam, move to a picked folder and delete from the toolbar menu; the menu offers only what the folder allows. */
    @Test
    public void movesArchivesSpamsAndDeletes() throws Exception {
        for (Object[] folder : new Object[][]{{950L, "Spam"}, {500002L, "Trash"}, {500009L, "Archive"}, {7L, "Receipts"}}) {
            store.addFolder(LOGIN, folder((Long) folder[0], (String) folder[1], false));
        }
        refreshFolders();
        store.addMessage(LOGIN, message("m29").put("body", "<p>Offer</p>"));
        MailViewFragment fragment = open("m29");
        Menu menu = menu(fragment);
        assertNotNull(menu.findItem(R.id.toolbar_mailview_action_spam));
        assertNull(menu.findItem(R.id.toolbar_mailview_action_unspam));

        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_archive));
        awaitStored("m29", "folder", 500009);
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_spam));
        awaitStored("m29", "folder", 950);
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_move));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Inbox", folderName(picker, 0));
        assertTrue(!picker.getListView().getAdapter().isEnabled(0));
        shadowOf(picker).clickOnItem(4);
        awaitStored("m29", "folder", 7);
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_delete));
        awaitStored("m29", "folder", 500002);
    }

    /** J30: reply, reply all, forward and redirect open the write screen filled from the message. */
    @Test
    public void repliesForwardsAndRedirects() throws Exception {
        store.addMessage(LOGIN, message("m30").put("cc", "carol@mailhost.example").put("body", "<p>Plans</p>"));
        MailViewFragment fragment = open("m30");

        fragment.reply();
        EditTextScreen reply = writeScreen(fragment);
        assertEquals("bob@mailhost.example", reply.to);
        assertEquals("Re: Lunch", reply.subject);
        assertEquals("", reply.cc);
        fragment.replyAll();
        assertEquals("Re: Lunch", writeScreen(fragment).subject);
        fragment.forward();
        EditTextScreen forward = writeScreen(fragment);
        assertEquals("Fwd: Lunch", forward.subject);
        assertEquals("", forward.to);
        fragment.onOptionsItemSelected(menu(fragment).findItem(R.id.toolbar_mailview_action_redirect));
        assertEquals("Lunch", writeScreen(fragment).subject);
    }

    /** The fields of the write screen opened with the next intent the read screen started. */
    private static EditTextScreen writeScreen(MailViewFragment fragment) {
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        intent.setClass(fragment.getActivity(), ru.pelraro.ui.writemail.WriteActivity.class);
        android.app.Activity write = Robolectric.buildActivity(ru.pelraro.ui.writemail.WriteActivity.class, intent).setup().get();
        return new EditTextScreen(write);
    }

    private static class EditTextScreen {
        final String to;
        final String cc;
        final String subject;

        EditTextScreen(android.app.Activity write) {
            to = ((TextView) write.findViewById(R.id.write_to)).getText().toString();
            cc = ((TextView) write.findViewById(R.id.write_cc)).getText().toString();
            subject = ((TextView) write.findViewById(R.id.write_subject)).getText().toString();
        }
    }

    /** J36: a message the server does not have cannot be loaded, and there is no retry. */
    @Test
    public void unavailableMessageOffersNoRetry() throws Exception {
        MailViewFragment fragment = open("gone", 0, MailViewFragment.State.LOAD_ERROR);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.unable_to_load_message).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.retry).getVisibility());
    }

    /** J36: a message whose load failed is loaded again with the retry button. */
    @Test
    public void loadErrorRetries() throws Exception {
        store.addMessage(LOGIN, message("m36").put("dkim", "garbled").put("body", "<p>Later</p>"));
        final MailViewFragment fragment = open("m36", 0, MailViewFragment.State.LOAD_ERROR);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.retry).getVisibility());

        store.findMessage(LOGIN, "m36").put("dkim", "pass");
        fragment.getView().findViewById(R.id.retry).performClick();
        awaitState(fragment, MailViewFragment.State.RENDERED);
        assertEquals("Lunch", text(fragment, R.id.mailbox_mailmessage_content_theme));
    }

    /** J36: a message of a protected folder shows the folder until its password, asked again when wrong, opens it. */
    @Test
    public void protectedFolderOpensWithPassword() throws Exception {
        store.addFolder(LOGIN, folder(9, "Secret", true).put("password", "s3cret"));
        refreshFolders();
        store.addMessage(LOGIN, message("m37").put("folder", 9).put("body", "<p>Hidden</p>"));
        MailViewFragment fragment = open("m37", 9, MailViewFragment.State.ACCESS_DENIED);
        assertEquals("This message is in the protected folder Secret", text(fragment, R.id.message_in_protected_folder));

        fragment.getView().findViewById(R.id.enter_password).performClick();
        enterPassword("wrong");
        assertEquals("Wrong password", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        enterPassword("s3cret");
        awaitState(fragment, MailViewFragment.State.RENDERED);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.access_denied_block).getVisibility());
    }

    /** Types the password into the folder's password dialog when it shows, and confirms it. */
    private static void enterPassword(String password) throws Exception {
        final android.app.Dialog[] shown = new android.app.Dialog[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                shown[0] = dialog != null && dialog.isShowing() && dialog instanceof android.app.AlertDialog
                        && findEditText(dialog.getWindow().getDecorView()) != null ? dialog : null;
                return shown[0] != null;
            }
        });
        findEditText(shown[0].getWindow().getDecorView()).setText(password);
        ((android.app.AlertDialog) shown[0]).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown[0].isShowing();
            }
        });
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void awaitState(final MailViewFragment fragment, final MailViewFragment.State state) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getState() == state;
            }
        });
    }

    private static String folderName(android.app.AlertDialog picker, int position) {
        return ((ru.pelraro.mailbox.content.MailBoxFolder) picker.getListView().getAdapter().getItem(position)).getName();
    }

    static JSONObject folder(long id, String name, boolean security) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("parent", -1).put("child", false).put("security", security);
    }

    /** Stores the stand-in's folders on the device, as the main screen does. */
    static void refreshFolders() throws Exception {
        final boolean[] refreshed = new boolean[1];
        CommonDataManager.from(RuntimeEnvironment.getApplication()).refreshFolders(new ru.pelraro.mailbox.cmd.CommandCallback() {
            @Override
            public void onCommandComplete(ru.pelraro.mailbox.cmd.MailCommand command) {
                refreshed[0] = true;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refreshed[0];
            }
        });
    }

    static Menu menu(MailViewFragment fragment) {
        Menu menu = new org.robolectric.fakes.RoboMenu(fragment.getActivity());
        fragment.onCreateOptionsMenu(menu, new MenuInflater(fragment.getActivity()));
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void awaitStored(final String id, final String key, final Object value) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return String.valueOf(value).equals(String.valueOf(store.findMessage(LOGIN, id).opt(key)));
            }
        });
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
        final MailViewFragment fragment = open(id, 0, MailViewFragment.State.RENDERED);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getWebView().getVisibility() == android.view.View.VISIBLE;
            }
        });
        return fragment;
    }

    /** Opens the message of the folder in the read activity and waits for the screen's state. */
    static MailViewFragment open(String id, long folder, final MailViewFragment.State state) throws Exception {
        MailMessage header = new MailMessage();
        header.setId(id);
        header.setFolderId(folder);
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
                return fragment != null && fragment.getState() == state;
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
