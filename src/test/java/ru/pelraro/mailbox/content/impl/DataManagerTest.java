/*
 * Checks the application's data manager once its own start-up has finished: the account list and
 * its change notifications, the unread total across accounts, and saving a PIN. Work done on
 * background threads reports back on the main looper. The test looper only runs those callbacks
 * when the test idles it, so each test drives it forward by hand.
 */
package ru.pelraro.mailbox.content.impl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailApplication;
import ru.pelraro.fragments.settings.pin.PinCode;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SqliteHelper;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private MailApplication app;
    private CommonDataManager dataManager;

    @Before
    public void setUp() throws Exception {
        app = (MailApplication) RuntimeEnvironment.getApplication();
        dataManager = app.getDataManager();
        // Stays false until the data manager reports that start-up is done; the tests touch it
        // only after that.
        final AtomicBoolean initialized = new AtomicBoolean();
        dataManager.addInitializedObserver(new DoneObserver<Object>() {
            @Override
            public void onDone(Object result) {
                initialized.set(true);
            }
        });
        awaitMain(initialized);
    }

    /** The accounts set on the application's data manager are stored, observed and counted. */
    @Test
    public void storesAccountsAndCountsInboxUnread() throws Exception {
        final AtomicInteger changes = new AtomicInteger();
        // Listens on the accounts resource type, so each account change should add one to the
        // count.
        dataManager.registerObserver(new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts") {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        dataManager.setAccount(new MailboxProfile("a@mail.example"));
        dataManager.setAccount(new MailboxProfile("b@mail.example"));
        // The change callbacks are posted to the main looper and would not have run without this
        // idle, leaving the count at 0.
        shadowOf(getMainLooper()).idle();

        // One notification per setAccount call, and the account set last becomes the current
        // mailbox profile.
        assertEquals(2, changes.get());
        assertEquals("b@mail.example", dataManager.getMailboxContext().getProfile().getLogin());
        // With "b" current, the next profile is the one other account, "a".
        assertEquals("a@mail.example", ((DefaultDataManagerImpl) dataManager).getNextMailboxProfile().getLogin());

        SqliteHelper helper = new SqliteHelper(app);
        Dao<MailBoxFolder, Integer> folders = helper.getDao(MailBoxFolder.class);
        folders.create(folder(MailBoxFolder.INBOX, "a@mail.example", 3));
        folders.create(folder(MailBoxFolder.INBOX, "b@mail.example", 4));
        folders.create(folder(MailBoxFolder.SENT, "b@mail.example", 5));
        // 3 + 4 from the two inbox folders; the sent folder's 5 is not counted, so only inbox
        // folders add to the total.
        assertEquals(7, dataManager.getAccountsUnreadCount());
        helper.close();
    }

    /** A saved PIN is stored, and the callback is told on the main thread. */
    @Test
    public void savesPin() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        dataManager.savePin(new PinCode("1234"), new CommandCallback() {
            @Override
            public void onCommandComplete(MailCommand command) {
                // The save is done as a command whose result is Boolean.TRUE on success; this
                // assertion runs inside the callback on the main thread.
                assertEquals(Boolean.TRUE, command.getResult());
                done.set(true);
            }
        });
        awaitMain(done);

        // The PIN ends up in the default shared preferences under "pin_code" as the same string.
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(app).getString("pin_code", null));
    }

    /**
     * Polls up to 500 times, 10 ms apart, so about 5 s in all. Sleeping gives background threads
     * time to work, and idling runs whatever they posted to the main looper. If the flag is still
     * false at the end, the assertion fails the test.
     */
    private static void awaitMain(AtomicBoolean flag) throws InterruptedException {
        for (int i = 0; i < 500 && !flag.get(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(flag.get());
    }

    private static MailBoxFolder folder(long id, String account, int unread) {
        MailBoxFolder folder = new MailBoxFolder();
        folder.setId(id);
        folder.setAccountName(account);
        folder.setUnreadCount(unread);
        return folder;
    }
}
