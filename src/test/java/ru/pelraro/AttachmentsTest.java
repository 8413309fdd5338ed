/*
 * Tests the attachment gallery under Robolectric with native graphics, against the test
 * application's mail server. setUp encodes a 64×48 PNG and stores a message with two image parts.
 * Part 1 carries the PNG as Base64 data and part 2 carries none. Each test opens
 * AttachmentGalleryActivity with the extras built in openGallery, then polls with await until a
 * download or a started activity shows up. await idles the main looper between checks.
 * chooseAction and pinch drive the UI with a long press and synthetic two-finger touches.
 */
package ru.pelraro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.my.mail.R;

import ru.pelraro.fragments.view.AttachImageView;
import ru.pelraro.mailbox.cmd.server.parser.AttachParser;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;

/**
 * Attachments of a message on the stand-in server: the gallery downloads and shows them, zooms
 * them, and saves, shares or opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest {

    /**
     * The same id is used for the stored message and the gallery's mail_id extra, so the gallery's
     * downloads hit this message.
     */
    private static final String MESSAGE = "16190000000000000077";

    private MailApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        // Makes the test login the current account, so the gallery's requests go out for the
        // mailbox that holds the message.
        CommonDataManager.from(app).setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        // 64 px wide so the drawable's intrinsic width can be checked after download.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Part 2 is listed without data, which the failed-download test relies on.
        TestMailApplication.server().getStore().addMessage(TestMailApplication.LOGIN, new JSONObject().put("id", MESSAGE)
                .put("folder", 0).put("subject", "Photos").put("attaches", new JSONArray()
                        .put(part("1", "photo.png").put("data", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)))
                        .put(part("2", "lost.png"))));
    }

    /** The tapped image is downloaded, shown full screen and zoomed with two fingers. */
    @Test
    public void galleryShowsAndZoomsImage() throws Exception {
        final Activity gallery = openGallery("1", "photo.png");
        final AttachImageView image = (AttachImageView) gallery.findViewById(R.id.image);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null && image.getVisibility() == View.VISIBLE;
            }
        });
        // 64 matches the stored PNG, showing the shown drawable came from the downloaded bytes.
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        pinch(image);
        // The fingers spread from 20 px to 220 px apart, which must zoom in.
        assertTrue(image.getScale() > 1f);
    }

    /** Opened again from its seen thumbnail, the image grows out of it, and back shrinks it into it. */
    @Test
    public void galleryGrowsFromThumbnail() throws Exception {
        // A first gallery on the same part is shown and finished before the thumbnail open.
        shownGallery().finish();
        // The thumbnail is 64×64 with its corner at (10, 300), the place the image grows from.
        AttachmentGalleryActivity.PreviewInfo thumbnail = new AttachmentGalleryActivity.PreviewInfo();
        thumbnail.startX = 10;
        thumbnail.startY = 300;
        thumbnail.width = 64;
        thumbnail.height = 64;
        final Activity gallery = openGallery("1", "photo.png", thumbnail);
        final View image = gallery.findViewById(R.id.image);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Advances the main looper's clock 100 ms on each poll so timed steps of the
                // entrance can run.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getVisibility() == View.VISIBLE;
            }
        });
        gallery.onBackPressed();
        // Back does not finish at once: the shrink runs first.
        assertFalse(gallery.isFinishing());
        // One second of looper time lets the shrink complete, after which the activity finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(gallery.isFinishing());
    }

    /** A part the server does not have shows the error with its retry. */
    @Test
    public void failedDownloadShowsRetry() throws Exception {
        final Activity gallery = openGallery("2", "lost.png");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return gallery.findViewById(R.id.error).getVisibility() == View.VISIBLE;
            }
        });
        // The retry is shown together with the error, and the image stays hidden.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.retry).getVisibility());
        assertFalse(gallery.findViewById(R.id.image).getVisibility() == View.VISIBLE);
    }

    /** From the image's actions, save it to Downloads, to a folder picked in the browser, share and open it. */
    @Test
    public void savesSharesAndOpensImage() throws Exception {
        // Granted before the first save so Save proceeds without a permission request, unlike
        // refusedPermissionSavesNothing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final AttachmentGalleryActivity gallery = shownGallery();
        // Dialog items used here: 0 saves to Downloads, 1 saves to a picked folder, 2 shares, 3
        // opens.
        final File downloaded = new File(StorageLocations.from(app).getDownloadsDir(), "photo.png");
        chooseAction(gallery, 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return downloaded.length() > 0;
            }
        });

        chooseAction(gallery, 1);
        // Saving to a folder first starts the file browser for a result.
        Intent browse = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // Robolectric records it among the started activities too: taken off, so the next one is the share.
        shadowOf(gallery).getNextStartedActivity();
        assertEquals(MailFileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        final File folder = new File(app.getFilesDir(), "picked");
        folder.mkdirs();
        // The picked folder comes back under EXT_FOLDER_FOR_SAVE, and the gallery then writes the
        // file there.
        shadowOf(gallery).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("EXT_FOLDER_FOR_SAVE", folder.getPath()));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return new File(folder, "photo.png").length() > 0;
            }
        });

        chooseAction(gallery, 2);
        // The share is wrapped in a chooser. The inner intent is ACTION_SEND with a content:
        // stream URI, not a file path.
        Intent send = awaitStarted(gallery, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        chooseAction(gallery, 3);
        Intent view = awaitStarted(gallery, Intent.ACTION_VIEW);
        // The open intent carries the part's content type.
        assertEquals("image/png", view.getType());
    }

    /** Without the storage permission, saving asks for it and, refused, tells so and saves nothing. */
    @Test
    public void refusedPermissionSavesNothing() throws Exception {
        final AttachmentGalleryActivity gallery = shownGallery();
        // No permission was granted here, so Save has to ask for it.
        chooseAction(gallery, 0);
        assertTrue(Arrays.asList(shadowOf(gallery).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The storage-permission message appears and no file is written to Downloads.
        assertEquals(app.getString(R.string.permission_external_storage_attach), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(StorageLocations.from(app).getDownloadsDir(), "photo.png").exists());
    }

    /**
     * Opens part 1 and returns only once the downloaded image is visible.
     */
    private AttachmentGalleryActivity shownGallery() throws Exception {
        final AttachmentGalleryActivity gallery = (AttachmentGalleryActivity) openGallery("1", "photo.png");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return gallery.findViewById(R.id.image).getVisibility() == View.VISIBLE;
            }
        });
        return gallery;
    }

    /** Long press on the image, then the action at that place of its dialog. */
    private static void chooseAction(Activity gallery, int action) {
        gallery.findViewById(R.id.image).performLongClick();
        // Lets the dialog raised by the long press appear before the shadow looks it up.
        shadowOf(getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Runs the work the chosen item posts to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** The next activity started with that action (others started before it are passed over). */
    private static Intent awaitStarted(final Activity activity, final String action) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Drains started activities until one with the action turns up or none are left.
                // Non-matching intents are dropped, and started[0] stays null for them.
                for (Intent next; started[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    started[0] = action.equals(next.getAction()) ? next : null;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static JSONObject part(String id, String name) throws Exception {
        // Fields the parser reads for a part. FileSize is a fixed string, not the PNG's real size.
        return new JSONObject().put("PartID", id).put("FileName", name).put("ContentType", "image/png").put("FileSize", "120");
    }

    /** The gallery as the read screen opens it on a tapped attachment. */
    private Activity openGallery(String partId, String name) throws Exception {
        return openGallery(partId, name, null);
    }

    private Activity openGallery(String partId, String name, AttachmentGalleryActivity.PreviewInfo thumbnail) throws Exception {
        MailMessageContent content = new MailMessageContent();
        // Parses the part as the read screen would, with the account and the given host strings.
        Attach attach = new AttachParser(app, content, TestMailApplication.LOGIN, "files.mail.example", "prefetch")
                .parseAttach(part(partId, name));
        // One visible attachment at position 0. The holder carries the parsed part and the
        // thumbnail, which is null for an open without the grow.
        Intent intent = new Intent(app, AttachmentGalleryActivity.class)
                .putExtra("visible_attachments", new AttachPagerAdapter.AttachHolder(attach, thumbnail, true))
                .putExtra("current_visible_attach_position", 0).putExtra("mail_id", MESSAGE)
                .putExtra("mail_account", TestMailApplication.LOGIN).putExtra("from", TestMailApplication.LOGIN)
                .putExtra("attachments_count", 1);
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(AttachmentGalleryActivity.class, intent).setup().get();
    }

    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // The first finger goes down alone at cx − 10, which is where event() puts it for a 20 px
        // span.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 10, cy, 0));
        // The second pointer goes down with index 1 shifted into the action. At span 20 the two
        // fingers sit at cx ± 10.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
        // The span grows 60, 100, 140, 180, 220 at 20 ms steps.
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(event(t + step * 20, MotionEvent.ACTION_MOVE, cx, cy, 20 + step * 40));
        }
        // The second pointer lifts at the final 220 px span, 120 ms after the start.
        view.dispatchTouchEvent(event(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 220));
        shadowOf(getMainLooper()).idle();
    }

    /** Two fingers on either side of the centre, the given distance apart. */
    private static MotionEvent event(long time, int action, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0, so the ids are 0 and 1, matching the indices
        // the actions use.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - span / 2;
        coords[0].y = cy;
        coords[1].x = cx + span / 2;
        coords[1].y = cy;
        // Two pointers with meta state, button state, device, edge flags, source and flags all 0,
        // and precision 1 on both axes.
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 checks 10 ms apart, about 5 s of real time. Each pass idles the main looper so
        // posted results are delivered.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Checked once more, so a condition still false after the last try fails the test.
        assertTrue(condition.call());
    }
}
