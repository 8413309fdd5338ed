/*
 * The abstract base of the app's database open helper; it only passes its arguments to ORMLite's
 * OrmLiteSqliteOpenHelper.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * The base of the app's database helper: ORMLite's open helper.
 */
public abstract class SecureOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Hands the name, cursor factory and version to ORMLite unchanged; a null factory uses the
     * default cursors.
     */
    public SecureOrmLiteSqliteOpenHelper(Context context, String databaseName,
                                         SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }
}
