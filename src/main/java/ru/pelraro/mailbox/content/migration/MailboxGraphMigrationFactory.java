package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.bitmapfun.upgrade.dropcache.DropDiskCacheMigration;

/**
 * Builds the path of migrations from a stored version up to the current one, one step per
 * version. A version with no step has no path: the caller then recreates the schema.
 */
public class MailboxGraphMigrationFactory {

    private final Context mContext;

    public MailboxGraphMigrationFactory(Context context) {
        mContext = context;
    }

    public Migration createMigration(int oldVersion, int newVersion) {
        final List<Migration> steps = new ArrayList<Migration>();
        for (int version = oldVersion; version < newVersion; version++) {
            Migration step = createStep(version);
            if (step == null) {
                throw new IllegalArgumentException("No migration from version " + version + " to " + (version + 1));
            }
            steps.add(step);
        }
        return new Migration() {
            @Override
            public void migrate(SQLiteDatabase db) throws SQLException {
                for (Migration step : steps) {
                    step.migrate(db);
                }
            }
        };
    }

    /**
     * The step from the given version to the next one.
     */
    private Migration createStep(int fromVersion) {
        switch (fromVersion) {
            case 157:
                // The image cache changed its format: its stored entries and files are dropped.
                return new DropDiskCacheMigration(mContext);
            default:
                return null;
        }
    }
}
