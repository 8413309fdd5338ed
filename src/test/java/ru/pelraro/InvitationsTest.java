/*
 * Robolectric tests of inviting contacts from Settings, by e-mail and by SMS. A small in-memory
 * ContentProvider, registered under the contacts authority, plays the address book; add fills it
 * with e-mail or phone rows. Each test taps the Settings entry, builds RegShareActivity from the
 * intent that Settings started, checks the listed contacts, ticks some and sends. Sent invitations
 * are read back from the server's store as strings of channel, address and text. The SMS test then
 * signs in another login and expects an error toast.
 */
package ru.pelraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.pelraro.ui.RegShareActivity;
import standin.mailapi.MailStore;

@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final MailStore store = TestMailApplication.server().getStore();

    @Before
    public void setUp() throws Exception {
        // Registering the provider under ContactsContract.AUTHORITY makes the app's contact
        // queries reach it. signIn sets the test login so invitations are sent from that account.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        FiltersTest.signIn(app, TestMailApplication.LOGIN);
    }

    /** Opened from Settings, the chooser asks for READ_CONTACTS; granted, contacts with an address are listed (by name) and the checked ones invited by e-mail. */
    @Test
    public void invitesContactsByEmail() throws Exception {
        Uri emails = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        // Only Zoe and Ann have a usable address. The "-", empty and null rows are expected to be
        // left out of the list.
        add(emails, 1, "Zoe", "zoe@friends.example");
        add(emails, 2, "Ann", "ann@friends.example");
        add(emails, 3, "Dash", "-");
        add(emails, 4, "Empty", "");
        add(emails, 5, "None", null);

        RegShareActivity host = open("invite_email");
        // The chooser asks for the permission before reading contacts. Granting it on the shadow
        // and then answering as the system does lets the flow continue.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView list = host.findViewById(R.id.contacts_list);
        // Two rows, Zoe and Ann, listed by name, so Ann comes first.
        ConfigurationTest.await(() -> list.getCount() == 2);
        assertEquals("Ann\nann@friends.example", list.getItemAtPosition(0));
        // Ticks row 0, Ann. Zoe stays unticked and gets no invitation.
        shadowOf(list).performItemClick(0);
        host.findViewById(R.id.send_invitations).performClick();
        // Each invitation is recorded as channel, address and message text separated by spaces.
        ConfigurationTest.await(() -> store.getInvitations().contains("mail ann@friends.example Join me at mailhost.example"));
        assertFalse(store.getInvitations().toString().contains("zoe@"));
    }

    /** The SMS entry of Settings opens the SMS chooser, which with READ_CONTACTS granted lists the numbers; those failing the pattern are left out, the rest invited by SMS, and a refusal is told. */
    @Test
    public void invitesContactsBySmsAndTellsRefusal() throws Exception {
        Uri phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Only Ann's and Bob's numbers are expected to pass the app's phone-number pattern.
        add(phones, 1, "Ann", "+7 (900) 123-45-67");
        add(phones, 2, "Bob", "8 800 555.35.35");
        add(phones, 3, "Hash", "12#3");
        add(phones, 4, "Words", "call me");
        add(phones, 5, "Dash", "-");

        // Granted before the chooser opens, so it can read contacts without the grant step of the
        // e-mail test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        RegShareActivity host = open("invite_sms");
        // The label shows the SMS title, which tells this chooser apart from the e-mail one.
        assertEquals(app.getString(R.string.settings_invite_sms), ((TextView) host.findViewById(R.id.contacts_label)).getText().toString());
        ListView list = host.findViewById(R.id.contacts_list);
        ConfigurationTest.await(() -> list.getCount() == 2);
        // Bob comes second, after Ann.
        assertEquals("Bob\n8 800 555.35.35", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        host.findViewById(R.id.send_invitations).performClick();
        ConfigurationTest.await(() -> store.getInvitations().contains("sms 8 800 555.35.35 Join me at mailhost.example"));
        assertTrue(store.getInvitations().contains("sms +7 (900) 123-45-67 Join me at mailhost.example"));

        // A login the server's store was never given an account for, so the next send fails and
        // the chooser shows an error toast.
        FiltersTest.signIn(app, "stranger@nowhere.example");
        host.findViewById(R.id.send_invitations).performClick();
        ConfigurationTest.await(() -> ShadowToast.showedToast(app.getString(R.string.reg_share_sms_error)));
    }

    /** Taps the Settings entry, as the user does, and opens the chooser it starts. */
    private RegShareActivity open(String entry) throws Exception {
        // SettingsTest opens Settings and taps the entry with this key. The chooser is then built
        // from the intent that Settings started.
        SettingsTest.click(SettingsTest.openSettings(), entry);
        return Robolectric.buildActivity(RegShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** An e-mail's name is its own column (Email.DISPLAY_NAME, data4); a phone's is the contact's. */
    private void add(Uri kind, long contactId, String name, String address) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contactId);
        values.put(kind.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)
                ? ContactsContract.CommonDataKinds.Email.DISPLAY_NAME : ContactsContract.Data.DISPLAY_NAME, name);
        // DATA1 holds the address for both kinds.
        values.put(ContactsContract.Data.DATA1, address);
        app.getContentResolver().insert(kind, values);
    }

    /** The phone's address book: data rows of the kind its URI names ("emails", "phones"). */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory database: SQLiteDatabase.create(null) keeps no file, so its rows last only
         * as long as this provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns match the ContactsContract names used when rows are written, plus kind,
            // which holds the URI's last path segment.
            db.execSQL("CREATE TABLE data (kind TEXT, contact_id INTEGER, display_name TEXT, data1 TEXT, data4 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The caller's selection is wrapped in brackets and combined with a filter on the
            // URI's last path segment, so only rows of that kind are returned.
            return db.query("data", projection, "kind = '" + uri.getLastPathSegment() + "' AND (" + selection + ")",
                    args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Tags the row with the URI's last segment so that query can tell e-mail rows from
            // phone rows.
            values.put("kind", uri.getLastPathSegment());
            db.insert("data", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
