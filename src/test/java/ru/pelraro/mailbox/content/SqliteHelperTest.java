package ru.pelraro.mailbox.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.Locator;
import ru.pelraro.fragments.mailbox.PerformanceMonitor;

@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The upgrade runs under a performance trace. The monitor is not yet registered at start,
        // so the test registers it; it reads the configuration registered at start.
        Locator locator = Locator.from(app);
        locator.register(PerformanceMonitor.class, new PerformanceMonitor(app));
    }

    /** The database creates a table for every entity, stores rows and clears them. */
    @Test
    public void createsStoresAndClears() throws Exception {
        SqliteHelper helper = new SqliteHelper(app, "test_db");
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Class<?> entity : SqliteHelper.getEntities()) {
            helper.getDao(entity).countOf();
        }
        Dao<MailBoxFolder, Integer> folders = helper.getDao(MailBoxFolder.class);
        folders.create(folder(0L, "user@mail.example"));
        Dao<MailMessage, Integer> messages = helper.getDao(MailMessage.class);
        MailMessage message = new MailMessage();
        message.setId("m1");
        message.setAccountName("user@mail.example");
        messages.create(message);
        assertEquals("user@mail.example", folders.queryForAll().get(0).getAccountName());
        assertEquals("m1", messages.queryForAll().get(0).getId());

        helper.clearTables();

        assertEquals(0, folders.countOf());
        assertEquals(0, messages.countOf());
        assertEquals(158, db.getVersion());
        helper.close();
    }

    /** An upgrade from 157 empties the image cache and keeps the stored mail. */
    @Test
    public void upgradeFromPreviousVersionDropsImageCache() throws Exception {
        File cached = new File(app.getCacheDir(), "images/a.png");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        storeAtVersion(157);

        SqliteHelper helper = new SqliteHelper(app, "test_db");
        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(158, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "image_parameters"));
        assertFalse(cached.getParentFile().exists());
        assertEquals(1, helper.getDao(MailBoxFolder.class).countOf());
        helper.close();
    }

    /** An upgrade from a version with no migration path recreates the schema. */
    @Test
    public void upgradeWithoutPathRecreatesSchema() throws Exception {
        storeAtVersion(150);

        SqliteHelper helper = new SqliteHelper(app, "test_db");
        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(158, db.getVersion());
        assertEquals(0, helper.getDao(MailBoxFolder.class).countOf());
        helper.close();
    }

    /** Leaves a database with one folder and one image-cache row, marked with an older version. */
    private void storeAtVersion(int version) throws Exception {
        SqliteHelper helper = new SqliteHelper(app, "test_db");
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.getDao(MailBoxFolder.class).create(folder(0L, "user@mail.example"));
        db.execSQL("CREATE TABLE image_parameters (url TEXT)");
        db.execSQL("INSERT INTO image_parameters VALUES ('https://img.example/a.png')");
        db.setVersion(version);
        helper.close();
    }

    private static MailBoxFolder folder(long id, String account) {
        MailBoxFolder folder = new MailBoxFolder();
        folder.setId(id);
        folder.setAccountName(account);
        return folder;
    }
}
