package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * One change of the stored database, run while the database is upgraded.
 */
public interface Migration {

    void migrate(SQLiteDatabase db) throws SQLException;
}
