package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.Locator;
import ru.pelraro.fragments.settings.pin.PinCode;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.ObserveContexts;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SqliteHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The application's data manager, served by the Locator: the current account and folder, the
 * stored mail, and the commands the screens submit. It is ready once init has opened the
 * database and loaded the current account.
 */
@LogConfig(logLevel = Level.D, logTag = "CommonDataManager")
public abstract class CommonDataManager implements DataManager {

    private static final Log LOG = Log.getLog(CommonDataManager.class);
    private static final String DATABASE_EXECUTOR = "DATABASE";
    private static final String ACCOUNTS_TYPE = "vnd.com.my.mailbox.content.accounts";

    private final Context mContext;
    private final SqliteHelper mHelper;
    private final List<ResourceObserver> mObservers = new CopyOnWriteArrayList<ResourceObserver>();
    private final List<DoneObserver<Object>> mInitializedObservers = new ArrayList<DoneObserver<Object>>();
    private boolean mInitialized;
    private volatile MailboxContext mMailboxContext = new MailboxContext(null);
    private volatile long mCurrentFolderId = MailBoxFolder.INBOX;

    protected CommonDataManager(Context context) {
        mContext = context.getApplicationContext();
        mHelper = new SqliteHelper(mContext);
    }

    public static CommonDataManager from(Context context) {
        return Locator.from(context).locate(CommonDataManager.class);
    }

    /**
     * Opens (creating or upgrading) the database off the main thread and takes its first stored
     * account as the current one; then tells the initialized observers on the main thread.
     */
    public void init() {
        submitRequest(new MailCommand<Void, MailboxProfile>(null) {
            @NonNull
            @Override
            protected CommandExecutor selectCodeExecutor(CommandContext context) {
                return context.getSingleCommandExecutor(DATABASE_EXECUTOR);
            }

            @Override
            protected MailboxProfile onExecute(CommandContext context) {
                try {
                    List<MailboxProfile> profiles = getDao(MailboxProfile.class).queryForAll();
                    return profiles.isEmpty() ? null : profiles.get(0);
                } catch (SQLException e) {
                    throw new IllegalStateException("The database cannot be opened", e);
                }
            }
        }, new CommandCallback() {
            @Override
            public void onCommandComplete(MailCommand command) {
                onInitialized((MailboxProfile) command.getResult());
            }
        });
    }

    private void onInitialized(MailboxProfile profile) {
        if (mMailboxContext.getProfile() == null) {
            mMailboxContext = new MailboxContext(profile);
        }
        List<DoneObserver<Object>> observers;
        synchronized (mInitializedObservers) {
            mInitialized = true;
            observers = new ArrayList<DoneObserver<Object>>(mInitializedObservers);
            mInitializedObservers.clear();
        }
        for (DoneObserver<Object> observer : observers) {
            observer.onDone(null);
        }
    }

    /**
     * The observer is told once the data manager is initialized, at once if it already is.
     */
    public void addInitializedObserver(DoneObserver<Object> observer) {
        synchronized (mInitializedObservers) {
            if (!mInitialized) {
                mInitializedObservers.add(observer);
                return;
            }
        }
        observer.onDone(null);
    }

    public <T, ID> Dao<T, ID> getDao(Class<T> entity) throws SQLException {
        return mHelper.getDao(entity);
    }

    public void registerObserver(ResourceObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(ResourceObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Tells the observers of the list or item type on the main thread; called when stored data of
     * that type has changed.
     */
    public void notifyResourceChanged(final String type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ResourceObserver observer : mObservers) {
                    if (observer.isObserving("vnd.android.cursor.dir/" + type)
                            || observer.isObserving("vnd.android.cursor.item/" + type)) {
                        observer.onChanged();
                    }
                }
            }
        });
    }

    public void submitRequest(MailCommand cmd) {
        submitRequest(cmd, null);
    }

    /**
     * Runs the command with the application's arbiter; the listener is told on the main thread
     * when it has ended, also when it failed (its result is then null).
     */
    @SuppressWarnings("unchecked")
    public void submitRequest(final MailCommand cmd, final CommandCallback listener) {
        Command<Object> command = cmd.execute(CommandArbiter.from(mContext));
        command.observe(ObserveContexts.defaultContext(), new Command.Callback<Object>() {
            @Override
            public void onDone(Object result) {
                if (listener != null) {
                    listener.onCommandComplete(cmd);
                }
            }

            @Override
            public void onError(Exception e) {
                LOG.e("Command failed: " + cmd, e);
                onDone(null);
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    @Override
    public boolean isFeatureSupported(MailFeature feature, Object... args) {
        return mMailboxContext.isFeatureSupported(feature, args);
    }

    @Override
    public long getCurrentFolderId() {
        return mCurrentFolderId;
    }

    @Override
    public void setFolderId(long folderId) {
        mCurrentFolderId = folderId;
    }

    /**
     * Makes the profile the current account and stores it with the accounts.
     */
    @Override
    public void setAccount(MailboxProfile profile) {
        mMailboxContext = new MailboxContext(profile);
        try {
            getDao(MailboxProfile.class).createIfNotExists(profile);
        } catch (SQLException e) {
            LOG.e("Account not stored", e);
        }
        notifyResourceChanged(ACCOUNTS_TYPE);
    }

    /**
     * The sum of the unread messages in the inboxes of all accounts.
     */
    public int getAccountsUnreadCount() {
        int count = 0;
        try {
            for (MailBoxFolder inbox : getDao(MailBoxFolder.class).queryForEq(MailBoxFolder.COL_ID, MailBoxFolder.INBOX)) {
                count += inbox.getUnreadMessagesCount();
            }
        } catch (SQLException e) {
            LOG.e("Unread count not read", e);
        }
        return count;
    }

    /**
     * Stores the PIN that locks the app, then tells the callback.
     */
    public void savePin(PinCode pin, CommandCallback callback) {
        submitRequest(new MailCommand<PinCode, Boolean>(pin) {
            @NonNull
            @Override
            protected CommandExecutor selectCodeExecutor(CommandContext context) {
                return context.getSingleCommandExecutor("FILE_IO");
            }

            @Override
            protected Boolean onExecute(CommandContext context) {
                return PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString("pin_code", getParams().getPin()).commit();
            }
        }, callback);
    }
}
