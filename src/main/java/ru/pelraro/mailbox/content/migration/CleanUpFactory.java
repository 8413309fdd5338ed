package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Gives the clean-up to run on a database of an older version before it is migrated.
 */
public class CleanUpFactory {

    public interface Cleaner {
        void cleanUp(SQLiteDatabase db) throws SQLException;
    }

    private static final Cleaner NOTHING_TO_CLEAN = new Cleaner() {
        @Override
        public void cleanUp(SQLiteDatabase db) {
        }
    };

    /**
     * No stored version keeps rows that must go before its migration.
     */
    public Cleaner getCleaner(int oldVersion) {
        return NOTHING_TO_CLEAN;
    }
}
