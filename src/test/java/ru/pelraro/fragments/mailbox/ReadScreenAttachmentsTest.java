package ru.pelraro.fragments.mailbox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.fragments.mailbox.ReadScreenTest.await;
import static ru.pelraro.fragments.mailbox.ReadScreenTest.message;
import static ru.pelraro.fragments.mailbox.ReadScreenTest.open;
import static ru.pelraro.fragments.mailbox.ReadScreenTest.part;
import static ru.pelraro.fragments.mailbox.ReadScreenTest.server;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.my.mail.R;

import ru.pelraro.AttachmentsStorage;
import ru.pelraro.StorageLocations;
import ru.pelraro.mailapp.service.sendmessage.SendMessageService;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.writemail.WriteActivity;

/**
 * The attachments of a message on the read screen: listed, opened in the gallery, saved, shared,
 * saved to the cloud, and forwarded.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadScreenAttachmentsTest {

    private static final String LOGIN = "alpha.user@mailhost.example";

    /**
     * A plain instance is enough here, because its setUp only prepares the shared application,
     * account and folders and never touches a view of its own.
     */
    private final ReadScreenTest readScreen = new ReadScreenTest();

    @Before
    public void setUp() throws Exception {
        // Waits for the data manager, selects the account and refreshes folders, so open() can
        // load a message right after.
        readScreen.setUp();
        // Saving to Downloads or to a picked folder writes to external storage, so the permission
        // is granted to the Robolectric application up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The FileProvider keeps the folders of the first test that asked in a static cache; each
        // test has folders of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private to the support library class; it is read reflectively on the class
        // itself, since the cache is static.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The message's files and money transfer are listed; a tap on a file opens the gallery on it. */
    @Test
    public void listsAttachmentsAndOpensGallery() throws Exception {
        // openWithAttachments returns only after the strip shows three cards: two files and one
        // money transfer.
        MailViewFragment fragment = openWithAttachments("m41");
        // The money card's label is the transfer's amount and currency, "250" and "RUB", joined as
        // "250 RUB", and it comes after the files.
        assertEquals("[photo.png, report.txt, 250 RUB]", names(fragment).toString());

        // The tapped child is the first card, photo.png, so the gallery must open at position 0;
        // the -1 default would mean the extra was never set.
        attachments(fragment).getChildAt(0).performClick();
        Intent gallery = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(AttachmentGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra("current_visible_attach_position", -1));
    }

    /** A message of files only (its list set once) shows every card in full, its name drawn. */
    @Test
    public void showsEveryCardInFull() throws Exception {
        // Three files and no money, so the list gets its three items at once rather than files
        // first and a transfer later.
        server().getStore().addMessage(LOGIN, message("m41f").put("subject", "Ferry paperwork").put("attaches", new JSONArray()
                .put(part("1", "route.png", "image/png")).put(part("2", "fees.csv", "text/csv")).put(part("3", "permit.txt", "text/plain"))));
        final MailViewFragment fragment = open("m41f");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return names(fragment).size() == 3;
            }
        });
        assertEquals("[route.png, fees.csv, permit.txt]", names(fragment).toString());
        for (int i = 0; i < 3; i++) {
            View card = attachments(fragment).getChildAt(i);
            View name = card.findViewById(R.id.attach_name);
            // The name must have a measured height and end inside the card's bounds, which fails
            // if the card is clipped or left at an earlier size.
            assertTrue(name.getHeight() > 0 && name.getBottom() <= card.getHeight());
        }
    }

    /** Linked and cloud files are listed; opened again, the message lists its link group as the server has it now. */
    @Test
    public void listsLinksAndCloudFiles() throws Exception {
        // One linked file under a link group and one cloud file with a relative download path, so
        // the strip lists both kinds.
        server().getStore().addMessage(LOGIN, message("m41l").put("attach_link_group", "g41")
                .put("links", new JSONArray().put(link("big.zip")))
                .put("cloud", new JSONArray().put(new JSONObject().put("name", "plan.pdf").put("content_type", "application/pdf")
                        .put("size", 4).put("href", new JSONObject().put("download", "/public/abc/plan.pdf")))));
        final MailViewFragment fragment = open("m41l");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Linked files come before cloud files in the expected order.
                return names(fragment).toString().equals("[big.zip, plan.pdf]");
            }
        });

        // Adds a second link to the message the server returns, so a fresh open must fetch the
        // group again rather than reuse the first listing.
        server().getStore().findMessage(LOGIN, "m41l").getJSONArray("links").put(link("video.mp4"));
        final MailViewFragment again = open("m41l");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return names(again).toString().equals("[big.zip, video.mp4, plan.pdf]");
            }
        });
    }

    /** A picture of the message downloaded before shows on its card, loaded off the main thread by the image loader. */
    @Test
    public void downloadedPictureShowsOnItsCard() throws Exception {
        // The file path is the account directory, then the message id, the part id "1" and the
        // file name, matching the first part that openWithAttachments gives this message.
        File photo = new File(AttachmentsStorage.getInstance(RuntimeEnvironment.getApplication()).getAccountDirectory(LOGIN), "m41p/1/photo.png");
        photo.getParentFile().mkdirs();
        // A real 64 by 48 PNG is written, because the loader must decode it to produce a drawable.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        final ImageView thumbnail = (ImageView) attachments(openWithAttachments("m41p")).getChildAt(0)
                .findViewById(R.id.attachment_thumbnail);
        // The drawable is set only after the loader's background work posts back, so this polls
        // instead of checking once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnail.getDrawable() != null;
            }
        });
    }

    /** An attachment's long-press actions save it to Downloads, to a folder picked in the browser, and share it. */
    @Test
    public void savesAndSharesAttachment() throws Exception {
        MailViewFragment fragment = openWithAttachments("m43");
        // Card 1 is report.txt; action 0 of its long-press list saves to Downloads.
        chooseAction(fragment, 1, 0);
        // A file counts as saved once it has a non-zero length, since each part's content is the 4
        // bytes "data".
        awaitFile(new File(StorageLocations.from(fragment.getContext()).getDownloadsDir(), "report.txt"));

        // Action 1 opens the folder browser for a result, and the chosen folder comes back in the
        // EXT_FOLDER_FOR_SAVE extra.
        chooseAction(fragment, 1, 1);
        Intent browse = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        // Robolectric records it among the started activities too: taken off, so the next one is the share.
        shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MailFileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The folder lives under the app's files directory and is created before the result is
        // delivered, so the save has somewhere to write.
        File folder = new File(fragment.getContext().getFilesDir(), "picked");
        folder.mkdirs();
        shadowOf(fragment.getActivity()).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("EXT_FOLDER_FOR_SAVE", folder.getPath()));
        awaitFile(new File(folder, "report.txt"));

        // Action 2 shares the single file with a send intent typed as the part's content type.
        chooseAction(fragment, 1, 2);
        Intent send = awaitStarted(fragment.getActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
    }

    /** The menu saves all the attachments to Downloads and shares them all. */
    @Test
    public void savesAndSharesAll() throws Exception {
        MailViewFragment fragment = openWithAttachments("m44");
        // Only the two files are saved and shared; the money card has no file behind it.
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.toolbar_mailview_action_save_all_attachments);
        File downloads = StorageLocations.from(fragment.getContext()).getDownloadsDir();
        awaitFile(new File(downloads, "photo.png"));
        awaitFile(new File(downloads, "report.txt"));

        shadowOf(fragment.getActivity()).clickMenuItem(R.id.toolbar_mailview_action_share_all_attachments);
        Intent send = awaitStarted(fragment.getActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Two streams, one for each file part, with no entry for the transfer.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** The menu saves the attachments to the cloud; a part the server lacks offers a retry. */
    @Test
    public void savesToCloud() throws Exception {
        final MailViewFragment fragment = openWithAttachments("m45");
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.toolbar_mailview_action_save_to_cloud);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the latest toast, because the upload finishes on another thread and the
                // toast appears only after it.
                return fragment.getString(R.string.saved_to_cloud).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Both files of m45 end up in the account's cloud list on the server.
        assertEquals(2, server().getStore().getCloudFiles(LOGIN).length());

        // This part has no data field, unlike those part() builds, so the server has no content to
        // upload for it.
        server().getStore().addMessage(LOGIN, message("m45b").put("attaches", new JSONArray()
                .put(new JSONObject().put("PartID", "1").put("FileName", "gone.txt").put("ContentType", "text/plain").put("FileSize", "4"))));
        final MailViewFragment failed = open("m45b");
        shadowOf(failed.getActivity()).clickMenuItem(R.id.toolbar_mailview_action_save_to_cloud);
        // The retry text is the plural form for one file, looked up the same way the screen builds
        // it.
        final String retry = failed.getResources().getQuantityString(R.plurals.save_to_cloud_unable_to_upload, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return find(failed.getActivity().getWindow().getDecorView(), retry);
            }
        });
        // Still two: the failed part added nothing to the cloud list.
        assertEquals(2, server().getStore().getCloudFiles(LOGIN).length());
    }

    /** A forwarded message's attachment and money transfer, removed from the mail being written. */
    @Test
    public void forwardRemovesAttachmentAndMoney() throws Exception {
        RecyclerView list = (RecyclerView) forward("m47").findViewById(R.id.write_attachments);
        // The money card, at index 2, is deleted before the photo, at index 0, so the photo's
        // index has not shifted when it is deleted; the other order would leave a different card
        // at 0.
        list.getChildAt(2).findViewById(R.id.attachment_delete_btn).performClick();
        list.getChildAt(0).findViewById(R.id.attachment_delete_btn).performClick();
        // Removals post to the main looper, so it is idled before the adapter count is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("report.txt", ((TextView) list.getChildAt(0).findViewById(R.id.attach_name)).getText().toString());
    }

    /** Send uploads the files the forward takes along, their progress shown, and the sent mail has them. */
    @Test
    public void forwardUploadsAttachmentsAndSends() throws Exception {
        final Activity write = forward("m48");
        // Send first uploads the forwarded files while a progress dialog is shown, and the write
        // activity finishes only after the uploads.
        write.findViewById(R.id.write_send).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return write.isFinishing();
            }
        });
        // Each uploaded file is the 4 bytes "data", and the two files together give the 8 the
        // dialog ends at.
        assertEquals(8, progress.getProgress());
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The send itself runs in SendMessageService, which Robolectric does not start by itself,
        // so the recorded intent is fed to a service built by hand.
        Robolectric.buildService(SendMessageService.class, send).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server().getStore().getMessages(LOGIN, 500000).isEmpty();
            }
        });
        JSONObject sent = server().getStore().getMessages(LOGIN, 500000).get(0);
        assertEquals("carol@mailhost.example", sent.getString("to"));
        // The sent attachments keep the order of the forward, the photo first and the report
        // second.
        assertEquals("photo.png", sent.getJSONArray("attaches").getJSONObject(0).getString("FileName"));
        assertEquals("report.txt", sent.getJSONArray("attaches").getJSONObject(1).getString("FileName"));
    }

    /** Cancel while the attachments upload stops the send, and the mail stays on the write screen. */
    @Test
    public void cancelDuringUploadStopsSend() throws Exception {
        Activity write = forward("m48c");
        // The server answers no upload until the cancel is done.
        synchronized (server().getStore()) {
            write.findViewById(R.id.write_send).performClick();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(progress.isShowing());
        }
        // Keeps idling the main looper for one second after the lock is released, so any upload or
        // finish that was still pending has time to show before the checks.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(write.isFinishing());
        // No send service was started, so the cancel stopped the send before it reached the
        // service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** The write screen of the message's forward (to carol), once it lists the files and money transfer taken along. */
    private static Activity forward(String id) throws Exception {
        MailViewFragment fragment = openWithAttachments(id);
        // forward() starts the write activity through an intent, which Robolectric records instead
        // of launching, so the activity is built here from that intent.
        fragment.forward();
        Intent forward = shadowOf(fragment.getActivity()).getNextStartedActivity();
        final Activity write = Robolectric.buildActivity(WriteActivity.class, forward).setup().get();
        ((EditText) write.findViewById(R.id.write_to)).setText("carol@mailhost.example");
        final RecyclerView list = (RecyclerView) write.findViewById(R.id.write_attachments);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows: the two files and the money transfer the forward carries along.
                return list.getChildCount() == 3;
            }
        });
        return write;
    }

    private static JSONObject link(String name) throws Exception {
        // The links carry an absolute download URL, unlike the cloud file's relative path, and a
        // due date field.
        return new JSONObject().put("name", name).put("content_type", "application/zip").put("size", 4).put("duedate", 1900000000L)
                .put("href", new JSONObject().put("download", "https://files.mailhost.example/" + name));
    }

    private static MailViewFragment openWithAttachments(String id) throws Exception {
        // Each message gets a transaction id derived from its own id, so transfers of different
        // tests never share one.
        server().getStore().addMessage(LOGIN, message(id).put("attaches", new JSONArray()
                .put(part("1", "photo.png", "image/png")).put(part("2", "report.txt", "text/plain")))
                .put("money", new JSONArray().put(new JSONObject().put("transactionId", "tx-" + id).put("typeCard", "visa")
                        .put("expires", 1900000000L).put("transationState", "pending").put("currency", "RUB").put("amount", "250"))));
        // This single-argument open waits until the message is rendered and its web view is
        // visible.
        final MailViewFragment fragment = open(id);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return names(fragment).size() == 3;
            }
        });
        return fragment;
    }

    private static RecyclerView attachments(MailViewFragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.attachments_gallery);
    }

    /**
     * Labels of the cards now laid out, in order; an empty list while the strip does not exist
     * yet, which keeps the polls in the callers running.
     */
    private static List<String> names(MailViewFragment fragment) {
        List<String> names = new ArrayList<>();
        RecyclerView list = attachments(fragment);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.attach_name)).getText().toString());
        }
        return names;
    }

    private static void chooseAction(MailViewFragment fragment, int attachment, int action) {
        // The action list is an alert dialog opened on the long press; the looper is idled so it
        // is shown before its item is clicked.
        attachments(fragment).getChildAt(attachment).performLongClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Idled again so the chosen action's posted work starts before the caller waits on its
        // result.
        shadowOf(getMainLooper()).idle();
    }

    private static void awaitFile(final File file) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() > 0;
            }
        });
    }

    private static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Keeps the first intent found, since getNextStartedActivity removes it from the
                // recorded list and a second call would return the one after it.
                started[0] = started[0] != null ? started[0] : shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
