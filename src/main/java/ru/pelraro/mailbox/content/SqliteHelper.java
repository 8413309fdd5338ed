/*
 * Opens the app's mail database through SecureOrmLiteSqliteOpenHelper and builds or rebuilds its
 * schema from one ordered list of entity classes. onCreate creates a table for each entity.
 * onUpgrade runs the migration chain from MailboxGraphMigrationFactory; if that throws, it drops
 * and recreates every entity table, which is also what any downgrade does. clearTables, purgeCache
 * and clearCache clear ORMLite object caches, and clearTables and clearCache also delete table
 * rows. All of these go through the same per-class loop in applyToEntities.
 */
package ru.pelraro.mailbox.content;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.content.migration.CleanUpFactory;
import ru.pelraro.mailbox.content.migration.MailboxGraphMigrationFactory;
import ru.pelraro.mailbox.content.migration.Migration;
import ru.pelraro.mailbox.content.pushfilters.PushFilterActionEntity;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.content.pushfilters.PushGroupFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(
        logLevel = Level.D,
        logTag = "SqliteHelper"
)
public class SqliteHelper extends SecureOrmLiteSqliteOpenHelper implements Migration {

    /**
     * Raising this value makes onUpgrade run on existing databases; getDbVersion exposes it.
     */
    static final int DB_VERSION = 158;
    static final String DB_NAME = "mailbox_db";
    /**
     * A LinkedHashSet keeps insertion order, so tables are created, dropped and cleared in the
     * order listed below.
     */
    private static final Set<Class<?>> sEntities = new LinkedHashSet<Class<?>>();
    private static final Log LOG = Log.getLog(SqliteHelper.class);

    static {
        sEntities.add(MailBoxFolder.class);
        sEntities.add(Attach.class);
        sEntities.add(MailMessageContent.class);
        sEntities.add(MailMessage.class);
        sEntities.add(MailboxProfile.class);
        sEntities.add(AttachLink.class);
        sEntities.add(AttachCloud.class);
        sEntities.add(AttachCloudStock.class);
        sEntities.add(AttachMoney.class);
        sEntities.add(Filter.class);
        sEntities.add(FilterCondition.class);
        sEntities.add(NewMailPush.class);
        sEntities.add(BannersContent.class);
        sEntities.add(Interstitial.class);
        sEntities.add(AdvertisingSettingsImpl.class);
        sEntities.add(AdvertisingBanner.class);
        sEntities.add(AdsStatistic.class);
        sEntities.add(AdsProvider.class);
        sEntities.add(AdvertisingUrl.class);
        sEntities.add(MailThread.class);
        sEntities.add(MailThreadRepresentation.class);
        sEntities.add(AttachPersistInfo.class);
        sEntities.add(RemovedAttachedFileIndex.class);
        sEntities.add(SendMessagePersistParamsImpl.class);
        sEntities.add(ImapFolderName.class);
        sEntities.add(ImapServerInfo.class);
        sEntities.add(ImapDomainMatchInfo.class);
        sEntities.add(ImapPersistProviderInfo.class);
        sEntities.add(PushFilterEntity.class);
        sEntities.add(PushFilterActionEntity.class);
        sEntities.add(PushGroupFilterEntity.class);
        sEntities.add(UserProfileData.class);
        sEntities.add(AdvertisingParameters.class);
        sEntities.add(AdsWhitelistEntity.class);
        sEntities.add(RecentMailboxSearch.class);
        sEntities.add(AdsMailCategoryEntity.class);
    }

    private final Application mContext;

    public SqliteHelper(Context context) {
        this(context, DB_NAME);
    }

    public SqliteHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        // Holds the application-level context, which is used by the migration factory and
        // PerformanceMonitor.
        mContext = (Application) context.getApplicationContext();
    }

    /**
     * Returns the live set itself, the same registry that create, drop and clear iterate.
     */
    public static Set<Class<?>> getEntities() {
        return sEntities;
    }

    @Override
    public void onCreate(SQLiteDatabase database, final ConnectionSource connectionSource) {
        LOG.d("onCreate(" + DB_NAME + ", " + DB_VERSION + ")");
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, entityClass);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, final ConnectionSource source,
                          int oldVersion, int newVersion) {
        // The trace stops in finally even when migration fails. Any exception from the migration
        // chain falls back to dropping and recreating all tables, which loses their data.
        try {
            PerformanceMonitor.from(getApplicationContext()).getMigrationTrace().start();
            new MailboxGraphMigrationFactory(mContext).createMigration(oldVersion, newVersion).migrate(database);
        } catch (Exception e) {
            LOG.e("onUpgrade", e);
            e.printStackTrace();
            recreateDbSchema(database);
        } finally {
            PerformanceMonitor.from(getApplicationContext()).getMigrationTrace().stop();
        }
    }

    /**
     * Runs migrate, which drops and then creates the tables. Its SQLException is logged under the
     * onUpgrade tag and not rethrown.
     */
    private void recreateDbSchema(SQLiteDatabase database) {
        try {
            migrate(database);
        } catch (SQLException e) {
            LOG.e("onUpgrade", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LOG.w("onDowngrade from " + oldVersion + " to " + newVersion);
        recreateDbSchema(database);
    }

    /**
     * Empties every entity table. Each DAO's object cache is cleared first, so cached objects
     * don't outlive their rows, and a failure on one class skips only that class.
     */
    public void clearTables() {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {

                    final Dao<?, ?> objectDao = getDao(entityClass);
                    final ObjectCache objectCache = objectDao.getObjectCache();
                    if (objectCache != null) {
                        objectCache.clearAll();
                    }
                    TableUtils.clearTable(SqliteHelper.this.connectionSource, entityClass);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same loop as clearTables, but it clears only the in-memory object caches and leaves table
     * contents in place.
     */
    public void purgeCache() {
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {
                    final Dao<?, ?> objectDao = getDao(entityClass);
                    final ObjectCache objectCache = objectDao.getObjectCache();
                    if (objectCache != null) {
                        objectCache.clearAll();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Limited to attachments, message contents and messages. Their rows are deleted, and
     * clear(Class) evicts only cached objects of that class instead of clearAll. This HashSet has
     * no set iteration order.
     */
    public void clearCache() {
        Set<Class<?>> entities = new HashSet<Class<?>>();
        entities.add(Attach.class);
        entities.add(MailMessageContent.class);
        entities.add(MailMessage.class);
        applyToEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {
                    Dao<?, ?> objectDao = getDao(entityClass);
                    ObjectCache objectCache = objectDao.getObjectCache();
                    if (objectCache != null) {
                        objectCache.clear(entityClass);
                    }
                    TableUtils.clearTable(SqliteHelper.this.connectionSource, entityClass);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, entities);
    }

    private void cleanUpBefore(int oldVersion, SQLiteDatabase database) throws SQLException {
        // Runs the cleaner that CleanUpFactory picks for the old schema version.
        new CleanUpFactory().getCleaner(oldVersion).cleanUp(database);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        final ConnectionSource dbConnectionSource = new AndroidConnectionSource(database);
        applyToAllEntities(new ClassSpecificOperation() {
            @Override
            public void performOperationOverClass(Class<?> entityClass) {
                try {
                    TableUtils.dropTable(dbConnectionSource, entityClass, true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        onCreate(database, dbConnectionSource);
    }

    private void applyToAllEntities(ClassSpecificOperation operation) {
        applyToEntities(operation, sEntities);
    }

    /**
     * Runs the operation once per class in the collection's iteration order. The operations catch
     * their own SQLException, so one failing class doesn't stop the rest.
     */
    private void applyToEntities(ClassSpecificOperation operation, Collection<Class<?>> entities) {
        for (Class<?> clazz : entities) {
            operation.performOperationOverClass(clazz);
        }
    }

    public Application getApplicationContext() {
        return mContext;
    }

    public static int getDbVersion() {
        return DB_VERSION;
    }

    /**
     * Per-class callback for applyToEntities. It declares no checked exceptions, so each
     * implementation handles its own SQLException.
     */
    private interface ClassSpecificOperation {
        void performOperationOverClass(Class<?> clazz);
    }

}
