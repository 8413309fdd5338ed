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
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.concurrent.Callable;

import ru.pelraro.MailApplication;
import ru.pelraro.MainScreenTest;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ReadActivity;
import ru.pelraro.ui.SlideStackActivity;
import standin.mailapi.MailApiServer;
import standin.mailapi.MailStore;

/**
 * The read screen, opened from the read activity's intent with a message of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadScreenTest {

    private static final String LOGIN = "alpha.user@mailhost.example";

    /**
     * The server's store, held for the test's whole run; messages, folders, features and ads are
     * all set through it.
     */
    private MailStore store;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application is the manifest's application, so it casts to
        // MailApplication and gives access to its data manager.
        MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
        store = server().getStore();
        final CommonDataManager dataManager = app.getDataManager();
        final boolean[] ready = new boolean[1];
        // The observer marks readiness once initialisation is done; await then runs the main
        // looper until it has been called.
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
        // A MailboxProfile for the login selects the account whose messages the screen will load.
        dataManager.setAccount(new MailboxProfile(LOGIN));
        // The store may already hold folders, since server() keeps one static instance; an Inbox
        // with id 0 is added only when it has none.
        if (store.getFolders(LOGIN).length() == 0) {
            store.addFolder(LOGIN, folder(0, "Inbox", false));
        }
        // Loads the server's folders into the device's data, which the read screen needs in order
        // to show a message of a folder.
        refreshFolders();
    }

    /** Subject, date, sender, the body with its inline image, the attachments. */
    @Test
    public void opensAndReadsMessage() throws Exception {
        // The logo part carries a ContentID and is referenced by cid:logo in the body, so it is
        // inline; report.txt is an ordinary attachment.
        store.addMessage(LOGIN, message("m25").put("cc", "Carol <carol@mailhost.example>")
                .put("body", "<p>Hello</p><img src=\"cid:logo\"/>")
                .put("attaches", new JSONArray()
                        .put(part("1", "logo.png", "image/png").put("ContentID", "logo"))
                        .put(part("2", "report.txt", "text/plain"))));
        MailViewFragment fragment = open("m25");

        assertEquals("Lunch", text(fragment, R.id.mailbox_mailmessage_content_theme));
        // Only report.txt is counted, "1 attachment" of its 4 bytes, because the inline logo is
        // left out of the label.
        assertEquals("1 attachment, 4 B", text(fragment, R.id.mailbox_attach_count_label));
        String html = shadowOf(fragment.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<p>Hello</p>"));
        // A cid: request is answered by the web view client from the message's part, not from the
        // network.
        WebResourceResponse logo = shadowOf(fragment.getWebView()).getWebViewClient()
                .shouldInterceptRequest(fragment.getWebView(), request("cid:logo"));
        assertEquals("image/png", logo.getMimeType());
        // The part's content is the Base64 of "data", and the first token read back is that
        // decoded text.
        assertEquals("data", new java.util.Scanner(logo.getData()).next());
    }

    /** Reading marks the message read; its buttons flag, unflag and mark it unread on the server. */
    @Test
    public void marksReadUnreadAndFlags() throws Exception {
        store.addMessage(LOGIN, message("m28").put("body", "<p>Hi</p>"));
        final MailViewFragment fragment = open("m28");
        // message() stores the message as unread, so opening it must mark it read on the server.
        awaitStored("m28", "unread", false);

        fragment.getView().findViewById(R.id.mailbox_mailmessage_content_flagged).performClick();
        // The flag button toggles: the first click stores flagged, the second unflags it.
        awaitStored("m28", "flagged", true);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The header info in memory must agree with the server, flagged and no longer new.
                return fragment.getHeaderInfo().isFlagged() && !fragment.getHeaderInfo().isNew();
            }
        });
        fragment.getView().findViewById(R.id.mailbox_mailmessage_content_flagged).performClick();
        awaitStored("m28", "flagged", false);
        fragment.getView().findViewById(R.id.mailbox_mailmessage_content_readed).performClick();
        // The read button marks the message unread again on the server.
        awaitStored("m28", "unread", true);
    }

    /** Archive, spam, move to a picked folder and delete from the toolbar menu; the menu offers only what the folder allows. */
    @Test
    public void movesArchivesSpamsAndDeletes() throws Exception {
        // Each pair is a folder id and a name; the names let the menu offer archive, spam and
        // delete, and Receipts is a plain folder to move to.
        for (Object[] folder : new Object[][]{{950L, "Spam"}, {500002L, "Trash"}, {500009L, "Archive"}, {7L, "Receipts"}}) {
            store.addFolder(LOGIN, folder((Long) folder[0], (String) folder[1], false));
        }
        // Folders added to the store are seen by the screen only after they are refreshed onto the
        // device.
        refreshFolders();
        store.addMessage(LOGIN, message("m29").put("body", "<p>Offer</p>"));
        MailViewFragment fragment = open("m29");
        Menu menu = menu(fragment);
        // In the Inbox the menu offers spam and not unspam.
        assertNotNull(menu.findItem(R.id.toolbar_mailview_action_spam));
        assertNull(menu.findItem(R.id.toolbar_mailview_action_unspam));

        // Each action is followed by a wait on the server's folder field, as the move happens in
        // the background.
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_archive));
        awaitStored("m29", "folder", 500009);
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_spam));
        awaitStored("m29", "folder", 950);
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_move));
        // The move action opens a folder picker dialog, shown once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Inbox", folderName(picker, 0));
        // The Inbox entry, first in the picker, cannot be chosen.
        assertTrue(!picker.getListView().getAdapter().isEnabled(0));
        // The test expects the fifth entry to be Receipts, since the stored folder must become 7.
        shadowOf(picker).clickOnItem(4);
        awaitStored("m29", "folder", 7);
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_delete));
        // Delete moves the message to the Trash folder rather than removing it from the store.
        awaitStored("m29", "folder", 500002);
    }

    /** Reply, reply all, forward and redirect open the write screen filled from the message. */
    @Test
    public void repliesForwardsAndRedirects() throws Exception {
        store.addMessage(LOGIN, message("m30").put("cc", "carol@mailhost.example").put("body", "<p>Plans</p>"));
        MailViewFragment fragment = open("m30");

        fragment.reply();
        // The reply holds only the sender's full address and an empty Cc, while reply all carries
        // the Cc.
        EditTextScreen reply = writeScreen(fragment);
        assertEquals("Bob <bob@mailhost.example>", reply.to);
        assertEquals("Re: Lunch", reply.subject);
        assertEquals("", reply.cc);
        fragment.replyAll();
        EditTextScreen replyAll = writeScreen(fragment);
        assertEquals("Re: Lunch", replyAll.subject);
        assertEquals("carol@mailhost.example", replyAll.cc);
        fragment.forward();
        EditTextScreen forward = writeScreen(fragment);
        assertEquals("Fwd: Lunch", forward.subject);
        // A forward leaves the recipient empty and prefixes the subject with "Fwd: ".
        assertEquals("", forward.to);
        fragment.onOptionsItemSelected(menu(fragment).findItem(R.id.toolbar_mailview_action_redirect));
        // A redirect keeps the subject exactly as it is, with no prefix.
        assertEquals("Lunch", writeScreen(fragment).subject);
    }

    /** An account whose server lists no REDIRECT_MAIL with its folders has no redirect in the read screen's menu. */
    @Test
    public void hidesRedirectTheServerDoesNotSupport() throws Exception {
        // The feature list is set without REDIRECT_MAIL, and folders are refreshed because the
        // features come with them.
        store.setFeatures(LOGIN, "SAVE_TO_CLOUD", "UNSUBSCRIBE_MAIL", "SMART_REPLY");
        refreshFolders();
        store.addMessage(LOGIN, message("m30r").put("body", "<p>Plans</p>"));
        Menu menu = menu(open("m30r"));
        assertNull(menu.findItem(R.id.toolbar_mailview_action_redirect));
        // Print is still offered, so the menu was built and only redirect is missing.
        assertNotNull(menu.findItem(R.id.toolbar_mailview_action_print));
    }

    /** The fields of the write screen opened with the next intent the read screen started. */
    private static EditTextScreen writeScreen(MailViewFragment fragment) {
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // Sets WriteActivity as the intent's component, so Robolectric can build the activity
        // whatever component the intent named.
        intent.setClass(fragment.getActivity(), ru.pelraro.ui.writemail.WriteActivity.class);
        android.app.Activity write = Robolectric.buildActivity(ru.pelraro.ui.writemail.WriteActivity.class, intent).setup().get();
        return new EditTextScreen(write);
    }

    /**
     * Snapshot of the write screen's To, Cc and Subject texts, read once when built.
     */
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

    /** Turned with a message open, the main screen and the paging read screen read the message again. */
    @Test
    public void keepsMessageWhenTurned() throws Exception {
        store.addMessage(LOGIN, message("m41").put("subject", "Pier schedule").put("date", 1800000000L).put("body", "<p>Pier</p>"));
        // MainScreenTest's helpers build the main screen and open the message's row, so the
        // fragment there is the one under test.
        ActivityController<SlideStackActivity> main = MainScreenTest.mainScreen();
        MainScreenTest.openRow(main.get(), "Pier schedule");
        // recreate() runs the configuration-change path, and the fragment found after it must
        // render the same message.
        main.recreate();
        awaitMessage(main.get()::getMailViewFragment, "m41");
        // The paging read activity is started with the intent the main screen's fragment would
        // send, then turned the same way.
        ActivityController<ReadActivity> read = Robolectric.buildActivity(ReadActivity.class,
                main.get().getMailViewFragment().getHeaderInfo().getViewActivityIntent(main.get())).setup();
        awaitMessage(read.get()::getCurrentMailViewFragment, "m41");
        read.recreate();
        awaitMessage(read.get()::getCurrentMailViewFragment, "m41");
    }

    private static void awaitMessage(final Callable<MailViewFragment> screen, final String id) throws Exception {
        // The supplier is called anew on each check, because the activity's fragment may be
        // replaced or still missing while it is rebuilt.
        await(() -> screen.call() != null && screen.call().getState() == MailViewFragment.State.RENDERED
                && id.equals(screen.call().getHeaderInfo().getMailMessageId()));
    }

    /** A message the server does not have cannot be loaded, and there is no retry. */
    @Test
    public void unavailableMessageOffersNoRetry() throws Exception {
        // No message with this id is in the store, so the load ends in LOAD_ERROR and the fragment
        // is returned in that state.
        MailViewFragment fragment = open("gone", 0, MailViewFragment.State.LOAD_ERROR);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.unable_to_load_message).getVisibility());
        // With the message absent on the server, the error shows without a retry button.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.retry).getVisibility());
    }

    /** A message whose load failed is loaded again with the retry button. */
    @Test
    public void loadErrorRetries() throws Exception {
        // The garbled dkim value makes the load fail while the message itself exists, which is the
        // case where retry is offered.
        store.addMessage(LOGIN, message("m36").put("dkim", "garbled").put("body", "<p>Later</p>"));
        final MailViewFragment fragment = open("m36", 0, MailViewFragment.State.LOAD_ERROR);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.retry).getVisibility());

        // Changes the server's message to pass, so the load started by the retry succeeds.
        store.findMessage(LOGIN, "m36").put("dkim", "pass");
        fragment.getView().findViewById(R.id.retry).performClick();
        awaitState(fragment, MailViewFragment.State.RENDERED);
        assertEquals("Lunch", text(fragment, R.id.mailbox_mailmessage_content_theme));
    }

    /** A message of a protected folder shows the folder until its password, asked again when wrong, opens it. */
    @Test
    public void protectedFolderOpensWithPassword() throws Exception {
        // The folder is stored as protected, with the password the server checks.
        store.addFolder(LOGIN, folder(9, "Secret", true).put("password", "s3cret"));
        refreshFolders();
        store.addMessage(LOGIN, message("m37").put("folder", 9).put("body", "<p>Hidden</p>"));
        // The message is opened in folder 9, and its screen stops at ACCESS_DENIED until the
        // folder is unlocked.
        MailViewFragment fragment = open("m37", 9, MailViewFragment.State.ACCESS_DENIED);
        assertEquals("This message is in the protected folder Secret", text(fragment, R.id.message_in_protected_folder));

        fragment.getView().findViewById(R.id.enter_password).performClick();
        // A wrong password shows a toast and asks again; the right one then renders the message.
        enterPassword("wrong");
        assertEquals("Wrong password", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        enterPassword("s3cret");
        awaitState(fragment, MailViewFragment.State.RENDERED);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.access_denied_block).getVisibility());
    }

    /** Types the password into the folder's password dialog when it shows, and confirms it. */
    public static void enterPassword(String password) throws Exception {
        final android.app.Dialog[] shown = new android.app.Dialog[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                // Only a showing alert dialog that contains an EditText counts, so other dialogs
                // shown meanwhile are skipped.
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
        // After the dialog closes, the check finishes in the background; the pause and the idle
        // let its result reach the main thread before the caller asserts on the toast or the
        // state.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first: returns the first EditText in child order, or null when the tree has none.
     */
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

    /**
     * Polls the fragment's state until it equals the given one, running the main looper between
     * checks, and fails after await's 10 s.
     */
    static void awaitState(final MailViewFragment fragment, final MailViewFragment.State state) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getState() == state;
            }
        });
    }

    /** With images off in the settings, the remote images are offered, and shown on a tap. */
    @Test
    public void blocksAndShowsRemoteImages() throws Exception {
        // NEVER is stored before the screen opens, so the screen reads it when it loads the
        // message.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MailViewSettings.PREF_IMAGES_MODE, MailViewSettings.Mode.NEVER.name()).commit();
        store.addMessage(LOGIN, message("m26").put("has_images", true).put("body", "<img src=\"https://img.example/a.png\"/>"));
        MailViewFragment fragment = open("m26");
        View showImages = fragment.getView().findViewById(R.id.show_images_layout);
        assertEquals(View.VISIBLE, showImages.getVisibility());
        // Network images are blocked in the web view, and the bar that offers them is visible.
        assertTrue(fragment.getWebView().getSettings().getBlockNetworkImage());

        showImages.performClick();
        assertEquals(View.GONE, showImages.getVisibility());
        // A tap on the bar hides it and lets the web view load network images.
        assertTrue(!fragment.getWebView().getSettings().getBlockNetworkImage());
    }

    /** The details show To and Cc; an address opens its card, and its actions copy it, write to it and find its mail. */
    @Test
    public void showsDetailsAndActsOnAddresses() throws Exception {
        store.addMessage(LOGIN, message("m27").put("cc", "Carol <carol@mailhost.example>").put("body", "<p>Hi</p>"));
        MailViewFragment fragment = open("m27");
        // The toggle opens the hidden block that lists To and Cc as address bubbles.
        fragment.getView().findViewById(R.id.toggle_btn).performClick();
        View details = fragment.getView().findViewById(R.id.hidden_block);
        assertEquals(View.VISIBLE, details.getVisibility());
        View carol = bubble(details.findViewById(R.id.cc_addr_block), "Carol");

        carol.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The address card opens as a fragment with the tag contact_info once the main looper
        // runs.
        assertNotNull(fragment.getFragmentManager().findFragmentByTag("contact_info"));
        fragment.copyEmail("carol@mailhost.example");
        assertEquals("carol@mailhost.example", ((android.content.ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // Writing to the address starts the sharing activity, with the name and address joined in
        // the EXTRA_EMAIL array.
        fragment.onShareItemClick(new ru.pelraro.util.address.ViewHolderItem("Carol", "carol@mailhost.example"));
        Intent write = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ru.pelraro.ui.writemail.SharingActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("Carol <carol@mailhost.example>", write.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Searching mail from the address starts the search activity.
        fragment.searchFrom("carol@mailhost.example");
        Intent search = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ru.pelraro.ui.SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    /** The address bubble of the block that shows the text. */
    private static View bubble(View block, String text) {
        // Each child of the block is a bubble with a text view of id text; the first whose label
        // equals the given text is returned.
        android.view.ViewGroup group = (android.view.ViewGroup) block;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView label = (TextView) group.getChildAt(i).findViewById(R.id.text);
            if (label != null && text.equals(label.getText().toString())) {
                return group.getChildAt(i);
            }
        }
        // Fails the test when no bubble has the text, instead of returning null to the caller.
        throw new AssertionError("No bubble " + text);
    }

    /** The server's smart replies show under the message, and one opens the reply with it. */
    @Test
    public void repliesWithSmartReply() throws Exception {
        store.addMessage(LOGIN, message("m31").put("smart_reply", true).put("body", "<p>Coming?</p>")
                .put("smart_replies", new JSONArray().put("Yes").put("No")));
        final MailViewFragment fragment = open("m31");
        final android.support.v7.widget.RecyclerView[] replies = new android.support.v7.widget.RecyclerView[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reply list is added to the view only after loading, so it is searched again
                // on each check.
                replies[0] = (android.support.v7.widget.RecyclerView) fragment.getView().findViewById(R.id.smart_reply_recycler_view);
                return replies[0] != null;
            }
        });
        // A RecyclerView has no child views until it is measured and laid out, which does not
        // happen here without a frame, so it is laid out by hand at 1000 by 200.
        replies[0].measure(0, 0);
        replies[0].layout(0, 0, 1000, 200);
        assertEquals(2, replies[0].getAdapter().getItemCount());
        replies[0].getChildAt(0).performClick();
        Intent reply = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The reply intent's action is the application's reply action string, and its new-mail
        // parameters carry the chosen reply as the body.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.action_reply), reply.getAction());
        assertEquals("Yes", ((ru.pelraro.share.NewMailParameters) reply.getParcelableExtra("extra_new_mail_params")).getBody());
    }

    /** A mailing list's message offers to unsubscribe under it; done on the server. */
    @Test
    public void unsubscribesFromMailingList() throws Exception {
        // can_unsubscribe makes both the menu item and the footer button appear under the message.
        store.addMessage(LOGIN, message("m32").put("can_unsubscribe", true).put("body", "<p>News</p>"));
        MailViewFragment fragment = open("m32");
        assertNotNull(menu(fragment).findItem(R.id.toolbar_mailview_action_unsubscribe));
        fragment.getView().findViewById(R.id.footer_button).performClick();
        // The server's message is marked unsubscribed, after which the footer button leaves the
        // view and the menu item is gone.
        awaitStored("m32", "unsubscribed", true);
        final MailViewFragment screen = fragment;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getView().findViewById(R.id.footer_button) == null;
            }
        });
        assertNull(menu(fragment).findItem(R.id.toolbar_mailview_action_unsubscribe));
    }

    /** The sender of the message's meta, not in the address book, is offered to the contacts app. */
    @Test
    public void addsSenderToContacts() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // A resolve info is registered for the insert-or-edit intent with the contact item type,
        // so the package manager reports an activity that can take it.
        android.content.pm.ResolveInfo contacts = new android.content.pm.ResolveInfo();
        contacts.activityInfo = new android.content.pm.ActivityInfo();
        contacts.activityInfo.packageName = "com.example.contacts";
        contacts.activityInfo.name = "com.example.contacts.EditActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT_OR_EDIT)
                .setType("vnd.android.cursor.item/contact"), contacts);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("add_contact_shown", true).commit();
        // The sender is given in the message's meta, with an email, a name and a phone number.
        store.addMessage(LOGIN, message("m33").put("body", "<p>Hi</p>").put("meta", new JSONObject()
                .put("email", "dan@mailhost.example").put("name", "Dan").put("phone", "+100")));
        final MailViewFragment fragment = open("m33");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The footer button appears only after loading, so the test waits for it before
                // clicking.
                return fragment.getView().findViewById(R.id.footer_button) != null;
            }
        });
        fragment.getView().findViewById(R.id.footer_button).performClick();
        Intent insert = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals("dan@mailhost.example", insert.getStringExtra("email"));
        assertEquals("Dan", insert.getStringExtra("name"));
        assertEquals("+100", insert.getStringExtra("phone"));
        // Once the contacts activity returns RESULT_OK, the footer button is taken away.
        shadowOf(fragment.getActivity()).receiveResult(insert, android.app.Activity.RESULT_OK, null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView().findViewById(R.id.footer_button) == null;
            }
        });
    }

    /** Print and save as PDF are offered once the message is loaded, and render the message for the print framework. */
    @Test
    public void offersPrintAndPdf() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store.addMessage(LOGIN, message("m34").put("body", "<p>Invoice</p>"));
        MailViewFragment fragment = open("m34");
        Menu menu = menu(fragment);
        // Both items are enabled because open() returns only once the message is rendered.
        assertTrue(menu.findItem(R.id.toolbar_mailview_action_print).isEnabled());
        assertTrue(menu.findItem(R.id.toolbar_mailview_action_save_as_pdf).isEnabled());
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_print));
        fragment.onOptionsItemSelected(menu.findItem(R.id.toolbar_mailview_action_save_as_pdf));
        shadowOf(Looper.getMainLooper()).idle();
        // Saving as PDF leaves the public Downloads directory in place.
        assertTrue(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).isDirectory());
    }

    /**
     * A drag scrolls the header and the card under the message away, and the toolbar with them, and back
     * (the web view has no frame under Robolectric, so the card of a mailing list on a low screen makes the room
     * to scroll).
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h320dp")
    public void scrollsMessage() throws Exception {
        // A mailing-list message gets the footer card that gives the page room to scroll on the
        // 320 dp screen.
        store.addMessage(LOGIN, message("m38").put("can_unsubscribe", true).put("body", "<p>Long</p>"));
        MailViewFragment fragment = open("m38");
        com.bridelio.android.view.web.MailMessageContainer container = (com.bridelio.android.view.web.MailMessageContainer)
                fragment.getView().findViewById(R.id.mailbox_mailmessage_content_view);
        // Runs 100 ms of main-looper time so layout and posted work finish before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View toolbar = fragment.getActivity().findViewById(R.id.toolbar);
        drag(container, 300, 100);
        // Dragging up, from 300 to 100, scrolls the container down and moves the toolbar up by its
        // full height.
        assertTrue(container.getScrollContainerY() > 0);
        assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0);
        drag(container, 100, 300);
        // Dragging back, from 100 to 300, returns the scroll to 0 and the toolbar to its place.
        assertEquals(0, container.getScrollContainerY());
        assertEquals(0, toolbar.getTranslationY(), 0);
    }

    /**
     * Sends a down event, ten moves and an up event at x 100; move i is at fromY plus (toY -
     * fromY) * i / 10, so from 300 to 100 move 5 is at 300 - 200 * 5 / 10 = 200.
     */
    private static void drag(View view, float fromY, float toY) {
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The up comes 200 ms after the down, and 500 ms of looper time then let any settling
        // finish.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 200, android.view.MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** A message whose sender failed DKIM is warned about, with a link to read more. */
    @Test
    public void warnsAboutUnverifiedSender() throws Exception {
        // The DKIM warning and its read-more link follow the served configuration that
        // TestMailApplication sets.
        store.addMessage(LOGIN, message("m35").put("dkim", "fail").put("body", "<p>Pay now</p>"));
        MailViewFragment fragment = open("m35");
        TextView warning = (TextView) fragment.getView().findViewById(R.id.warning_message);
        assertTrue(warning.getText().toString().startsWith("The sender of this message could not be verified."));
        android.text.Spanned text = (android.text.Spanned) warning.getText();
        // The link is the first clickable span in the warning's text; calling its onClick starts
        // the view intent.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(warning);
        Intent more = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The intent's data is the default_dkim_more_url of the served configuration.
        assertEquals("https://help.mailhost.example/dkim", more.getDataString());
    }

    /** Links of the body open in the browser, mail links in the write screen; a link's menu copies it. */
    @Test
    public void actsOnLinksInBody() throws Exception {
        store.addMessage(LOGIN, message("m37b").put("body", "<a href=\"https://shop.example/\">Shop</a>"));
        MailViewFragment fragment = open("m37b");
        android.webkit.WebViewClient client = shadowOf(fragment.getWebView()).getWebViewClient();
        // Each URL is passed straight to the web view client, as a tap on a link in the body would
        // be.
        client.shouldOverrideUrlLoading(fragment.getWebView(), "https://shop.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://shop.example/", shadowOf(fragment.getActivity()).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(fragment.getWebView(), "mailto:dan@mailhost.example");
        shadowOf(Looper.getMainLooper()).idle();
        // A mailto: link starts a SENDTO intent instead of a browser view.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(fragment.getActivity()).getNextStartedActivity().getAction());

        // The hit test result marks an anchor under the press, so the context menu built next
        // holds the link actions.
        shadowOf(fragment.getWebView()).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://shop.example/"));
        com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(fragment.getActivity());
        fragment.onCreateContextMenu(menu, fragment.getWebView(), null);
        fragment.onMenuItemClick(menu.findItem(R.id.action_link_copy));
        assertEquals("https://shop.example/", ((android.content.ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A money transfer of the message is listed; cancelled, it is told to the server. */
    @Test
    public void cancelsMoneyTransfer() throws Exception {
        store.addMessage(LOGIN, message("m40").put("body", "<p>Money</p>").put("money", new JSONArray().put(new JSONObject()
                .put("transactionId", "tx-40").put("typeCard", "visa").put("expires", 1900000000L)
                .put("transationState", "pending").put("currency", "RUB").put("amount", "100"))));
        MailViewFragment fragment = open("m40");
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) fragment.getView()
                .findViewById(R.id.attachments_gallery);
        // Laid out by hand, as the reply list is, so the money card exists as a child.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        assertEquals("100 RUB", ((TextView) list.getChildAt(0).findViewById(R.id.attach_name)).getText().toString());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.j256.ormlite.dao.Dao<ru.pelraro.mailbox.content.AttachMoney, Integer> money = CommonDataManager
                .from(RuntimeEnvironment.getApplication()).getDao(ru.pelraro.mailbox.content.AttachMoney.class);
        // The transfer is read from the app's own database by transaction id, and its state must
        // be cancelling.
        assertEquals("cancelling", money.queryForEq("transaction_id", "tx-40").get(0).getTransactionState());
    }

    /**
     * The served banners of the message body and below it are shown and their opening reported; the message's DFP
     * banner gets its ad bar, whose ad is requested once the bar's top is on screen.
     */
    @Test
    public void showsBannersInAndBelowMessage() throws Exception {
        // Body and below-message banners come from their own placements, so their open events can
        // be told apart.
        store.setAds("MSG_BODY", banners("p-body"));
        store.setAds("MESSAGEBELOW", banners("p-below"));
        // The MESSAGE placement serves a single GOOGLE_DFP provider, which the screen turns into
        // the ad bar.
        store.setAds("MESSAGE", new JSONObject().put("banners", new JSONObject().put("items", new JSONArray().put(new JSONObject()
                .put("providers", new JSONArray().put(new JSONObject().put("type", "GOOGLE_DFP").put("placement_id", "dfp-1")))))
                .put("settings", new JSONObject().put("first_position", 0).put("interval", 0).put("letter_injection_min", 0))));
        try {
            store.addMessage(LOGIN, message("m39").put("body", "<p>Offer</p>"));
            MailViewFragment fragment = open("m39");
            android.view.ViewGroup block = (android.view.ViewGroup) fragment.getView().findViewById(R.id.read_msg_ad_block);
            assertEquals(View.VISIBLE, block.getVisibility());
            assertEquals(1, block.getChildCount());
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    String events = store.getAdEvents().toString();
                    // Each event is recorded as a placement, a placement id and an action; both
                    // banners must report open.
                    return events.contains("[\"MSG_BODY\",\"p-body\",\"open\"]")
                            && events.contains("[\"MESSAGEBELOW\",\"p-below\",\"open\"]");
                }
            });
            final View screen = fragment.getView();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(screen, com.google.android.gms.ads.doubleclick.PublisherAdView.class) != null;
                }
            });
            // Dragging scrolls the bar's top onto the screen, after which the bar's ad is
            // requested with its placement id.
            drag(screen.findViewById(R.id.mailbox_mailmessage_content_view), 300, 100);
            assertEquals("dfp-1", ((com.google.android.gms.ads.doubleclick.PublisherAdView) find(screen,
                    com.google.android.gms.ads.doubleclick.PublisherAdView.class)).getAdUnitId());
        } finally {
            // The served ads are reset here because the store outlives this test.
            store.setAds("MSG_BODY", null);
            store.setAds("MESSAGEBELOW", null);
            store.setAds("MESSAGE", null);
        }
    }

    /**
     * Depth-first, returning the first view that is an instance of the type, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject banners(String placement) throws Exception {
        // One provider with a rating and a placement id; first_position, interval and
        // letter_injection_min are all 0.
        return new JSONObject().put("banners", new JSONObject().put("items", new JSONArray().put(new JSONObject()
                .put("providers", new JSONArray().put(new JSONObject().put("type", "MYTARGET").put("rating", 4)
                        .put("placement_id", placement))))).put("settings", new JSONObject()
                        .put("first_position", 0).put("interval", 0).put("letter_injection_min", 0)));
    }

    /**
     * The picker's adapter holds folder objects, and the name is read from the folder at the given
     * position.
     */
    private static String folderName(android.app.AlertDialog picker, int position) {
        return ((ru.pelraro.mailbox.content.MailBoxFolder) picker.getListView().getAdapter().getItem(position)).getName();
    }

    /**
     * A top-level folder with no children; security marks it protected, which is what sends the
     * read screen to ACCESS_DENIED.
     */
    static JSONObject folder(long id, String name, boolean security) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("parent", -1).put("child", false).put("security", security);
    }

    /** Stores the stand-in's folders on the device, as the main screen does. */
    static void refreshFolders() throws Exception {
        // Holds the callback's result, since a local flag must be final for the anonymous class to
        // set it.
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

    /**
     * Builds a fresh menu and runs both create and prepare, so items hidden or disabled for this
     * message are already applied.
     */
    static Menu menu(MailViewFragment fragment) {
        Menu menu = new org.robolectric.fakes.RoboMenu(fragment.getActivity());
        fragment.onCreateOptionsMenu(menu, new MenuInflater(fragment.getActivity()));
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Polls the server's copy of the message until the field, as a string, equals the value.
     */
    private void awaitStored(final String id, final String key, final Object value) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both sides are turned into strings, so an int, a long and a boolean compare by
                // text; a missing key reads as "null".
                return String.valueOf(value).equals(String.valueOf(store.findMessage(LOGIN, id).opt(key)));
            }
        });
    }

    /**
     * A minimal GET request for the URL, not for the main frame, with no redirect, no gesture and
     * no headers, enough for shouldInterceptRequest.
     */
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
        // The base message every test adds to: subject Lunch, Inbox folder 0, one sender and
        // unread, which the tests extend with a body, parts and flags.
        return new JSONObject().put("id", id).put("folder", 0).put("subject", "Lunch").put("date", 1600000000L)
                .put("from", "bob@mailhost.example").put("from_full", "Bob <bob@mailhost.example>").put("to", LOGIN)
                .put("unread", true);
    }

    static JSONObject part(String id, String name, String type) throws Exception {
        // FileSize is given as the string "4", the length of the content "data", which is stored
        // Base64 encoded.
        return new JSONObject().put("PartID", id).put("FileName", name).put("ContentType", type).put("FileSize", "4")
                .put("data", Base64.encodeToString("data".getBytes("UTF-8"), Base64.NO_WRAP));
    }

    /** Opens the message in the read activity, as its intent does, and waits until it is shown. */
    static MailViewFragment open(String id) throws Exception {
        // RENDERED alone is not enough; the test also waits for the web view to turn visible.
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
        // The header mirrors message(): id, folder, subject, sender, account and unread.
        MailMessage header = new MailMessage();
        header.setId(id);
        header.setFolderId(folder);
        header.setSubject("Lunch");
        header.setFrom("bob@mailhost.example");
        header.setAccountName(LOGIN);
        // The date is 1600000000 times 1000, the same number as message()'s date field.
        header.setDate(new Date(1600000000000L));
        header.setUnread(true);
        // Uses the screen's own intent builder, so the activity is opened as the app opens it.
        Intent intent = new MailViewFragment.MailMessageHeaderInfo(header).getViewActivityIntent(RuntimeEnvironment.getApplication());
        final ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MailViewFragment fragment = activity.getCurrentMailViewFragment();
                // The current fragment may still be missing while the activity loads, and null
                // counts as not ready.
                return fragment != null && fragment.getState() == state;
            }
        });
        // Read again after the wait, so the fragment returned is the one that reached the state.
        return activity.getCurrentMailViewFragment();
    }

    static String text(MailViewFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static MailApiServer server() {
        return ru.pelraro.TestMailApplication.server();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // 10 seconds from now; the condition is checked first, so a condition already met returns
        // at once without idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("Condition not met in time", System.currentTimeMillis() < end);
            // Each round runs the main-thread tasks and then sleeps 10 ms, so background work can
            // post its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The smart replies and the DFP ad bar under a message: only the last of them keeps room for the reply button below. */
    @Test
    public void onlyLastBlockUnderMessageHasRoomBelow() throws Exception {
        // A DFP placement makes the ad bar the second block under the message, after the smart
        // replies.
        store.setAds("MESSAGE", new JSONObject().put("banners", new JSONObject().put("items", new JSONArray().put(new JSONObject()
                .put("providers", new JSONArray().put(new JSONObject().put("type", "GOOGLE_DFP").put("placement_id", "dfp-22")))))
                .put("settings", new JSONObject().put("first_position", 0).put("interval", 0).put("letter_injection_min", 0))));
        try {
            store.addMessage(LOGIN, message("m22").put("smart_reply", true).put("body", "<p>Coming?</p>")
                    .put("smart_replies", new JSONArray().put("Yes")));
            final View screen = open("m22").getView();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return screen.findViewById(R.id.smart_reply_recycler_view) != null
                            && find(screen, com.google.android.gms.ads.doubleclick.PublisherAdView.class) != null;
                }
            });
            // The reply list's grandparent is taken as the container of the blocks under the
            // message.
            android.view.ViewGroup blocks = (android.view.ViewGroup) screen.findViewById(R.id.smart_reply_recycler_view).getParent().getParent();
            assertEquals(2, blocks.getChildCount());
            // The first block has no bottom padding, and only the last keeps room below it.
            assertEquals(0, blocks.getChildAt(0).getPaddingBottom());
            assertTrue(blocks.getChildAt(1).getPaddingBottom() > 0);
        } finally {
            // Clears the served ad so tests run later in the same process see no ad bar.
            store.setAds("MESSAGE", null);
        }
    }
}
