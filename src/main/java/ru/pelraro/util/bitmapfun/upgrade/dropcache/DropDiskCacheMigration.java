/*
 * As a database migration, empties the image_parameters table and then deletes every entry inside
 * the app's external and internal cache directories, leaving the directories themselves in place.
 * The table is cleared through the db passed to migrate, and the directories are found through the
 * inherited context.
 */
package ru.pelraro.util.bitmapfun.upgrade.dropcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ru.pelraro.mailbox.content.migration.Migration;
import ru.pelraro.mailbox.content.migration.MigrationWithContext;
import ru.pelraro.util.FileUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DropDiskCacheMigration")
public class DropDiskCacheMigration extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(DropDiskCacheMigration.class);

    public DropDiskCacheMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        LOG.d("start drop migration");
        db.execSQL("DELETE FROM 'image_parameters';");
        clearDirectory(getContext().getExternalCacheDir());
        clearDirectory(getContext().getCacheDir());
    }

    /**
     * Returns quietly when the directory is null, which getExternalCacheDir can return when
     * external storage is unavailable, or when listFiles returns null because the path is not a
     * readable directory.
     */
    private void clearDirectory(File directory) {
        if (directory == null) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileUtils.delete(file);
        }
    }
}
