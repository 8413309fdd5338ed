/*
 * Robolectric tests of the filter list and the filter editor against the test server's MailStore.
 * Each test creates a new account on the store with four folders and one filter that moves mail
 * from one sender into folder 17. It then signs that account in and waits for the folder refresh,
 * so the device knows the folder names. signIn, shared with InvitationsTest, waits for the data
 * manager to be initialized before setting the account. The tests drive FilterActivity and
 * NewFilterActivity and check what the store holds after each save.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.ui.FilterActivity;
import ru.pelraro.ui.NewFilterActivity;
import standin.mailapi.MailStore;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    /** One account a test: the stand-in's store outlives the application of each test. */
    private final String user = "filters." + System.nanoTime() + "@mailhost.example";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final MailStore store = TestMailApplication.server().getStore();
    /**
     * The id the store returned for the setUp filter. The list test expects it in the edit intent,
     * and the edit test opens the filter by it.
     */
    private String filterId;

    @Before
    public void setUp() throws Exception {
        store.addAccount(user);
        String[] folders = {"Inbox", "Spam", "Trash", "Receipts"};
        // Folder ids are paired by index with the names above; 17 is Receipts, the setUp filter's
        // folder.
        long[] ids = {0, 950, 500002, 17};
        for (int i = 0; i < ids.length; i++) {
            store.addFolder(user, MainScreenTest.folder(ids[i], folders[i], -1));
        }
        // Saved with no id, so the store returns the new filter's id. Its one condition matches
        // the sender's address.
        filterId = store.saveFilter(user, null, 17,
                new JSONArray().put(new JSONObject().put("field", "from").put("value", "promo@shop.example")));
        signIn(app, user);
        AtomicBoolean loaded = new AtomicBoolean();
        // The list row and the editor's spinner show folders by name, so the server's folders must
        // reach the device before any screen opens.
        app.getDataManager().refreshFolders(command -> loaded.set(true));
        ConfigurationTest.await(loaded::get);
    }

    static void signIn(MailApplication app, String login) throws Exception {
        final AtomicBoolean ready = new AtomicBoolean();
        // The observer fires once the data manager is initialized; the account is set only after
        // that.
        app.getDataManager().addInitializedObserver(result -> ready.set(true));
        ConfigurationTest.await(ready::get);
        app.getDataManager().setAccount(new MailboxProfile(login));
    }

    /** The account's filters (an empty account_name: the current one) are listed; a tap opens one for editing. */
    @Test
    public void listsFiltersAndOpensOneForEditing() throws Exception {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class,
                new Intent(app, FilterActivity.class).putExtra("account_name", "")).setup().get();
        ListView list = activity.findViewById(R.id.filters_list);
        // The list fills asynchronously; it should show one row for the one filter.
        ConfigurationTest.await(() -> list.getCount() == 1);
        // Row text is built from the sender, an arrow and the target folder's name.
        assertEquals("promo@shop.example → Receipts", list.getItemAtPosition(0));

        // The tap starts the editor with the filter's id and the account, which is resolved from
        // the empty account_name to the signed-in login.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(NewFilterActivity.class.getName(), app.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
        assertEquals(filterId, edit.getStringExtra("filter_id"));
        assertEquals(user, edit.getStringExtra("account_name"));
    }

    /** A filter is edited (its own folder, one of the account's, kept) and a new one added on the server; one without senders is refused. */
    @Test
    public void editsAndAddsFilters() throws Exception {
        // Opened by its action with only a filter id. open sets the package so the action resolves
        // to NewFilterActivity.
        NewFilterActivity edit = open(new Intent(app.getString(R.string.action_edit_filter)).putExtra("filter_id", filterId));
        EditText from = edit.findViewById(R.id.filter_from);
        ConfigurationTest.await(() -> from.getText().toString().equals("promo@shop.example"));
        // The spinner starts on the filter's own folder, Receipts (17).
        assertEquals("Receipts", ((Spinner) edit.findViewById(R.id.filter_folder)).getSelectedItem());
        // Comma-separated senders become one condition each, so the added address is condition 1.
        from.setText("promo@shop.example, news@shop.example");
        edit.findViewById(R.id.save_filter).performClick();
        ConfigurationTest.await(edit::isFinishing);
        JSONObject edited = store.getFilters(user).getJSONObject(0);
        // The folder stays 17 because the spinner was not touched.
        assertEquals(17, edited.getLong("folder"));
        assertEquals("news@shop.example", edited.getJSONArray("conditions").getJSONObject(1).getString("value"));

        NewFilterActivity add = open(new Intent(app.getString(R.string.action_add_filter))
                .putExtra("account_name", user).putExtra("from_emails", new String[]{"boss@work.example"}));
        EditText newFrom = add.findViewById(R.id.filter_from);
        assertEquals("boss@work.example", newFrom.getText().toString());
        // Only a comma and spaces, so there is no sender. The save is refused with a toast and the
        // editor stays open.
        newFrom.setText(" , ");
        add.findViewById(R.id.save_filter).performClick();
        ConfigurationTest.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.operation_unsuccess), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        newFrom.setText("boss@work.example");
        ((Spinner) add.findViewById(R.id.filter_folder)).setSelection(2);
        add.findViewById(R.id.save_filter).performClick();
        ConfigurationTest.await(add::isFinishing);
        // The added filter comes second in the account's list, after the edited one.
        assertEquals(500002, store.getFilters(user).getJSONObject(1).getLong("folder"));
    }

    private NewFilterActivity open(Intent intent) {
        // Setting the package lets an implicit action intent resolve inside this app.
        return Robolectric.buildActivity(NewFilterActivity.class, intent.setPackage(app.getPackageName())).setup().get();
    }
}
