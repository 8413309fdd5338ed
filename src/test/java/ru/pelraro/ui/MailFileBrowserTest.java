/*
 * Drives the folder-picking mode of the file browser activity through its list view. One test
 * opens two folders by name, presses select and checks the folder path handed back. The other
 * checks that the activity closes at once when storage permission has not been granted.
 */
package ru.pelraro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

/**
 * The file browser walks the device's folders to pick the one to save into.
 */
@RunWith(RobolectricTestRunner.class)
public class MailFileBrowserTest {

    /**
     * Asks the browser to offer folders to pick rather than files.
     */
    private final Intent pickFolder = new Intent(RuntimeEnvironment.getApplication(), MailFileBrowserActivity.class)
            .putExtra("extra_only_folder", true);

    @Test
    public void picksFolder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates a two-level folder under external storage for the browser to walk into.
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        assertTrue(trip.mkdirs());
        Activity browser = Robolectric.buildActivity(MailFileBrowserActivity.class, pickFolder).setup().get();
        open(browser, "Pictures");
        open(browser, "Trip");
        // Select returns the folder now open, which is Trip after the two steps above.
        browser.findViewById(R.id.select).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(trip.getAbsolutePath(), shadowOf(browser).getResultIntent().getStringExtra("EXT_FOLDER_FOR_SAVE"));
    }

    @Test
    public void closesWithoutStoragePermission() {
        // No permission is granted in this test, so the activity finishes during setup.
        Activity browser = Robolectric.buildActivity(MailFileBrowserActivity.class, pickFolder).setup().get();
        assertTrue(browser.isFinishing());
    }

    private static void open(Activity browser, String name) {
        ListView list = (ListView) browser.findViewById(R.id.list);
        // Lays out the list's rows so that getChildAt returns a view for each position.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the item against the folder name, so each list item equals a plain folder
            // name.
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Runs the work the click posted so the list shows the opened folder's contents before the
        // next lookup.
        shadowOf(getMainLooper()).idle();
    }
}
