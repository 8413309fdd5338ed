/*
 * Robolectric tests of the folder settings screen. Folders are written directly into the device
 * database through the data manager's ORMLite DAO; for the delete and rename tests they are also
 * written to the server's store. The screen's ListView is then laid out by hand until it has the
 * expected number of child rows. Row buttons are clicked as a user would, and results are checked
 * on the server and in the list, and for a rename also in the main screen's drawer. A final test
 * opens the screen with no account and expects the launcher to start.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.pelraro.fragments.settings.FolderSettingsActivity;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import standin.mailapi.MailStore;

@RunWith(RobolectricTestRunner.class)
public class FolderSettingsTest {
    private final MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();

    /**
     * Builds a device-side folder for the test login named "Folder <id>", which is the name the
     * rename dialog is expected to show. The parent id links a child to its parent, as 19 to 18
     * below.
     */
    private static MailBoxFolder folder(long id, long parentId, int accessType) {
        MailBoxFolder folder = new MailBoxFolder();
        folder.setId(id);
        folder.setName("Folder " + id);
        folder.setAccountName(TestMailApplication.LOGIN);
        folder.setParentId(parentId);
        folder.setAccessType(accessType);
        return folder;
    }

    /** Only the user's own folders offer edit and delete: not system, outbox, protected or parent folders. */
    @Test
    public void onlyUserFoldersOfferEditAndDelete() throws Exception {
        CommonDataManager dataManager = CommonDataManager.from(application);
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        Dao<MailBoxFolder, Integer> dao = dataManager.getDao(MailBoxFolder.class);
        // Each triple is id, parent id and access type. Only 17 has access type 1, and 19 is a
        // child of 18, which makes 18 a parent.
        long[][] folders = {{0, -1, 0}, {500002, -1, 0}, {MailBoxFolder.OUTBOX, -1, 0}, {17, -1, 1}, {18, -1, 0}, {19, 18, 0}};
        for (long[] f : folders) {
            dao.create(folder(f[0], f[1], (int) f[2]));
        }
        // Six folders are created, so six rows are expected.
        ListView list = awaitRows(openList(), 6);
        // Expected per row, in the order the folders were created. Only folder 19, a child with no
        // children of its own, shows both buttons.
        int[] expected = {View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 6; i++) {
            // The row index in the message identifies which row failed.
            assertEquals("row " + i, expected[i], list.getChildAt(i).findViewById(R.id.edit).getVisibility());
            assertEquals("row " + i, expected[i], list.getChildAt(i).findViewById(R.id.delete).getVisibility());
        }
    }

    /** A user folder's delete button deletes it on the server, and the list shows it no more. */
    @Test
    public void deletesUserFolderThroughItsRow() throws Exception {
        MailStore store = addInboxAndUserFolder();
        ListView list = awaitRows(openList(), 2);
        // Row 1 is folder 18, after the Inbox in row 0.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        awaitRows(list, 1);
        // One folder is left on the server: the Inbox.
        assertEquals(1, store.getFolders(TestMailApplication.LOGIN).length());
    }

    /** A user folder's edit button renames it: an empty name is refused; the new one is saved on the server, and the list and the drawer show it. */
    @Test
    public void renamesUserFolderThroughItsRow() throws Exception {
        MailStore store = addInboxAndUserFolder();
        final ListView list = awaitRows(openList(), 2);
        list.getChildAt(1).findViewById(R.id.edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the name field itself, filled in with the current name.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Folder 18", name.getText().toString());
        // A blank name: clicking the positive button leaves the dialog showing.
        name.setText(" ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        name.setText("Bills");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list changes only after the server answers, so each poll lays the list out again and
        // reads row 1's text.
        ConfigurationTest.await(() -> "Bills".equals(((TextView) awaitRows(list, 2).getChildAt(1).findViewById(R.id.text)).getText()));
        assertEquals("Bills", store.getFolders(TestMailApplication.LOGIN).getJSONObject(1).getString("name"));

        // The main screen's drawer reads the same folders, so it should show the new name as well.
        ListView drawer = MainScreenTest.awaitFolders(MainScreenTest.openMainScreen(), 2);
        assertEquals("Bills", ((TextView) MainScreenTest.row(drawer, 18).findViewById(R.id.text)).getText().toString());
    }

    /** The account's Inbox and its user folder 18, on the server and on the device. */
    private MailStore addInboxAndUserFolder() throws Exception {
        CommonDataManager dataManager = CommonDataManager.from(application);
        dataManager.setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        MailStore store = TestMailApplication.server().getStore();
        Dao<MailBoxFolder, Integer> dao = dataManager.getDao(MailBoxFolder.class);
        for (long id : new long[]{0, 18}) {
            store.addFolder(TestMailApplication.LOGIN, MainScreenTest.folder(id, "Folder " + id, -1));
            // The same two ids are added on the server and on the device, so the screen starts out
            // matching the server.
            dao.create(folder(id, -1, 0));
        }
        return store;
    }

    private static ListView openList() {
        FolderSettingsActivity activity = Robolectric.buildActivity(FolderSettingsActivity.class).setup().get();
        // The first child of the activity's content view is the folder list.
        return (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ListView awaitRows(final ListView list, final int count) throws Exception {
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric does not lay views out by itself. Measuring and laying out at a
                // fixed 600 by 2000 makes the list create child views for its rows, so
                // getChildCount counts the rows shown.
                list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 600, 2000);
                return list.getChildCount() == count;
            }
        });
        return list;
    }

    /** With no account signed in, the screen's access is refused: the launcher takes over. */
    @Test
    public void withoutAccountTheLauncherTakesOver() throws Exception {
        // No account is set in this test, so the screen is expected to finish itself.
        final FolderSettingsActivity activity = Robolectric.buildActivity(FolderSettingsActivity.class).setup().get();
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
