package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MessageCmdListener;
import ru.pelraro.mailbox.cmd.AddressBookCheckCommand;
import ru.pelraro.mailbox.cmd.GetMoreCommand;
import ru.pelraro.mailbox.cmd.LoadMailMessageCommand;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.DataManagerAccess;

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
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.database.SelectBannersContent;
import ru.pelraro.mailbox.cmd.server.AdsCommand;
import ru.pelraro.mailbox.cmd.server.ClearFolderCommand;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.cmd.server.DeleteFolderCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.FolderLoginCommand;
import ru.pelraro.mailbox.cmd.server.FoldersCommand;
import ru.pelraro.mailbox.cmd.server.RenameFolderCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailMessage;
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
    private static final String FOLDERS_TYPE = "vnd.com.my.mailbox.content.folder";
    private static final String MESSAGES_TYPE = "vnd.com.my.mailbox.content.mail_message";

    private final Context mContext;
    private final SqliteHelper mHelper;
    private final List<ResourceObserver> mObservers = new CopyOnWriteArrayList<ResourceObserver>();
    private final List<DoneObserver<Object>> mInitializedObservers = new ArrayList<DoneObserver<Object>>();
    private boolean mInitialized;
    private volatile MailboxContext mMailboxContext = new MailboxContext(null);
    private volatile long mCurrentFolderId = MailBoxFolder.INBOX;
    private AdsManager mAdsManager;
    private final Set<Long> mOpenedFolders = Collections.synchronizedSet(new HashSet<Long>());
    private final List<LogoutLastAccountListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutLastAccountListener>();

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

    public Context getContext() {
        return mContext;
    }

    public synchronized AdsManager getAdsManager() {
        if (mAdsManager == null) {
            mAdsManager = new AdsManager(this);
        }
        return mAdsManager;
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

    /**
     * Gives the listener the content of the header's message (see LoadMailMessageCommand): first
     * onCommandComplete, then onGetMessageCmdCompleted. When the message's folder is protected and
     * not opened, the event that asked is told, and the access is refused.
     */
    public void getMailMessage(AccessCallBackHolder holder, MailViewFragment.HeaderInfo<?> header,
                               final MessageCmdListener listener, RequestInitiator initiator,
                               SelectMailContent.ContentType[] types) throws AccessibilityException {
        try {
            new ActionBuilderImpl<Void>(mContext, this).withFolderAccessCheck(header.getFolderId()).performChecks();
        } catch (DataManagerAccess.DataManagerNotReadyException e) {
            throw e;
        } catch (AccessibilityException e) {
            if (holder.getCallBack() instanceof BaseAccessEvent) {
                ((BaseAccessEvent<?>) holder.getCallBack()).onFolderAccessDenied(holder.getCallBack(),
                        getFolder(holder, header.getFolderId()));
            }
            throw e;
        }
        submitRequest(new LoadMailMessageCommand(mContext, mMailboxContext.getProfile().getLogin(),
                header.getMailMessageId()), new CommandCallback() {
            @Override
            public void onCommandComplete(final MailCommand command) {
                listener.onCommandComplete(command);
                if (!(command.getResult() instanceof CommandStatus.OK)
                        || !BaseSettingsActivity.isAdsEnabled(mContext)) {
                    listener.onGetMessageCmdCompleted(command, null, null);
                    return;
                }
                loadBanners(Advertising.Location.MSG_BODY, new BannersCallback() {
                    @Override
                    public void onBanners(final BannersContent top) {
                        loadBanners(Advertising.Location.MESSAGEBELOW, new BannersCallback() {
                            @Override
                            public void onBanners(BannersContent bottom) {
                                listener.onGetMessageCmdCompleted(command, top, bottom);
                            }
                        });
                    }
                });
            }
        });
    }

    private interface BannersCallback {
        void onBanners(@Nullable BannersContent banners);
    }

    /**
     * Refreshes the banners of a location from the server (the stored ones stay when that fails)
     * and gives the stored ones, or null when there are none.
     */
    private void loadBanners(final Advertising.Location location, final BannersCallback callback) {
        submitRequest(new AdsCommand(mContext, new BannersAdvertisingContentInfo(location)), new CommandCallback() {
            @Override
            public void onCommandComplete(MailCommand command) {
                submitRequest(new SelectBannersContent(mContext, location), new CommandCallback() {
                    @Override
                    public void onCommandComplete(MailCommand select) {
                        Object result = select.getResult();
                        Object item = result instanceof AsyncDbHandler.CommonResponse
                                ? ((AsyncDbHandler.CommonResponse<?, ?>) result).getItem() : null;
                        callback.onBanners(item instanceof BannersContent ? (BannersContent) item : null);
                    }
                });
            }
        });
    }

    /**
     * The stored and server headers of the account's folders.
     */
    public EntityManager<MailMessage, Long> getMessagesLoader() {
        return new MessagesManagerFactory().create(this);
    }

    public MailManager getMailManager() {
        return new MailManager(mContext, this);
    }

    /**
     * Looks the address up in the phone's address book (see AddressBookCheckCommand).
     */
    public void checkEmailInSystemAddressBook(String email, CommandCallback callback) {
        submitRequest(new AddressBookCheckCommand(mContext, email), callback);
    }

    /**
     * Loads the links of the content's group of linked attachments (see GetMoreCommand).
     */
    public void refreshAttachLinks(AccessCallBackHolder holder, MailMessageContent content, CommandCallback callback)
            throws AccessibilityException {
        if (mMailboxContext.getProfile() == null) {
            throw new AccessibilityException("No account is signed in");
        }
        submitRequest(new GetMoreCommand(mContext, mMailboxContext.getProfile().getLogin(), content), callback);
    }

    /**
     * The message's body was shown: it is read now.
     */
    public void onEmailBodyLoaded(MailMessageContent content) {
        getMailManager().edit(content.getId()).mark(MarkOperation.UNREAD_UNSET);
    }

    /**
     * Whether messages can be archived: the account has the archive folder.
     */
    public boolean needArchiveAction() {
        MailboxProfile profile = mMailboxContext.getProfile();
        try {
            return profile != null && getDao(MailBoxFolder.class).queryBuilder().where()
                    .eq(MailBoxFolder.COL_ACCOUNT, profile.getLogin()).and().eq(MailBoxFolder.COL_ID, MailBoxFolder.ALL_MAIL)
                    .countOf() > 0;
        } catch (SQLException e) {
            throw new IllegalStateException("Folders not read", e);
        }
    }

    /**
     * Whether archiving is the first action on the messages of the current folder: everywhere but in
     * the archive, the Trash and Spam.
     */
    public boolean showArchiveActionInCurrentFolder() {
        return mCurrentFolderId != MailBoxFolder.ALL_MAIL && mCurrentFolderId != MailBoxFolder.TRASH
                && mCurrentFolderId != MailBoxFolder.SPAM;
    }

    /**
     * Opens the protected folder of the current account with its password: the server checks it,
     * then the folder stays open while the app runs. The command's result is the server's status.
     */
    public void openFolder(final long folderId, final String password, CommandCallback callback) {
        final String login = mMailboxContext.getProfile().getLogin();
        submitRequest(new MailCommand<Long, CommandStatus<?>>(folderId) {
            @NonNull
            @Override
            protected CommandExecutor selectCodeExecutor(CommandContext context) {
                return context.getCommandGroupExecutor();
            }

            @Override
            protected CommandStatus<?> onExecute(CommandContext context) {
                try {
                    CommandStatus<?> status = new FolderLoginCommand(mContext, login, folderId, password).execute(context).get();
                    if (CommandStatusHelper.statusOK(status)) {
                        mOpenedFolders.add(folderId);
                    }
                    return status;
                } catch (Exception e) {
                    return new CommandStatus.ERROR<>(e);
                }
            }
        }, callback);
    }

    /**
     * Whether the protected folder was opened with its password in this run of the app.
     */
    public boolean isFolderOpened(long folderId) {
        return mOpenedFolders.contains(folderId);
    }

    @Override
    public long getCurrentFolderId() {
        return mCurrentFolderId;
    }

    @Override
    public void setFolderId(long folderId) {
        mCurrentFolderId = folderId;
        notifyResourceChanged(FOLDERS_TYPE);
    }

    /**
     * Makes the profile the current account (its stored one, with its features, when there is one)
     * and stores it with the accounts.
     */
    @Override
    public void setAccount(MailboxProfile profile) {
        try {
            profile = getDao(MailboxProfile.class).createIfNotExists(profile);
        } catch (SQLException e) {
            LOG.e("Account not stored", e);
        }
        mMailboxContext = new MailboxContext(profile);
        notifyResourceChanged(ACCOUNTS_TYPE);
    }

    public void addLogoutLastAccountListener(LogoutLastAccountListener listener) {
        mLogoutListeners.add(listener);
    }

    public void removeLogoutLastAccountListener(LogoutLastAccountListener listener) {
        mLogoutListeners.remove(listener);
    }

    /**
     * Signs the account out on the device (its Android account was removed): its stored profile is
     * deleted and the current account becomes the first one left; when none is left, the logout
     * listeners are told instead of the screens showing the accounts.
     */
    public void logout(MailboxProfile profile) {
        try {
            this.<MailboxProfile, String>getDao(MailboxProfile.class).deleteById(profile.getLogin());
        } catch (SQLException e) {
            LOG.e("Account not removed", e);
        }
        List<MailboxProfile> accounts = getAccounts();
        MailboxProfile current = mMailboxContext.getProfile();
        if (current != null && current.getLogin().equals(profile.getLogin())) {
            mMailboxContext = new MailboxContext(accounts.isEmpty() ? null : accounts.get(0));
        }
        if (!accounts.isEmpty()) {
            notifyResourceChanged(ACCOUNTS_TYPE);
            return;
        }
        for (LogoutLastAccountListener listener : mLogoutListeners) {
            listener.onLogout(profile);
        }
    }

    /**
     * The stored (signed-in) accounts.
     */
    public List<MailboxProfile> getAccounts() {
        try {
            return getDao(MailboxProfile.class).queryForAll();
        } catch (SQLException e) {
            throw new IllegalStateException("Accounts not read", e);
        }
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

    /**
     * Tells whether the PIN is the saved one: the command's result is true or false, null when the
     * check failed.
     */
    public void checkPin(PinCode pin, CommandCallback callback) {
        submitRequest(new MailCommand<PinCode, Boolean>(pin) {
            @NonNull
            @Override
            protected CommandExecutor selectCodeExecutor(CommandContext context) {
                return context.getSingleCommandExecutor("FILE_IO");
            }

            @Override
            protected Boolean onExecute(CommandContext context) {
                return getParams().getPin().equals(
                        PreferenceManager.getDefaultSharedPreferences(mContext).getString("pin_code", null));
            }
        }, callback);
    }

    public boolean hasPin() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).contains("pin_code");
    }

    /**
     * The stored folders of the current account, in the server's order.
     */
    public List<MailBoxFolder> getFolders(AccessCallBackHolder holder) throws AccessibilityException {
        MailboxProfile profile = mMailboxContext.getProfile();
        if (profile == null) {
            throw new AccessibilityException("No account is signed in");
        }
        return getFolders(profile.getLogin());
    }

    /**
     * The stored folders of the account, in the server's order.
     */
    public List<MailBoxFolder> getFolders(String login) {
        try {
            return getDao(MailBoxFolder.class).queryBuilder().orderBy("_id", true)
                    .where().eq(MailBoxFolder.COL_ACCOUNT, login).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Folders not read", e);
        }
    }

    /**
     * The stored folder of the current account with this id; null when there is none.
     */
    public MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId) {
        MailboxProfile profile = mMailboxContext.getProfile();
        try {
            List<MailBoxFolder> folders = profile == null ? new ArrayList<MailBoxFolder>() : getDao(MailBoxFolder.class)
                    .queryBuilder().where().eq(MailBoxFolder.COL_ACCOUNT, profile.getLogin())
                    .and().eq(MailBoxFolder.COL_ID, folderId).query();
            return folders.isEmpty() ? null : folders.get(0);
        } catch (SQLException e) {
            throw new IllegalStateException("Folder not read", e);
        }
    }

    /**
     * Loads the current account's folders from the server and stores them in place of the stored
     * ones, and the account's features with its profile; the command's result is the server's status.
     */
    public void refreshFolders(CommandCallback callback) {
        submitRequest(new MailCommand<MailboxContext, CommandStatus<?>>(mMailboxContext) {
            @NonNull
            @Override
            protected CommandExecutor selectCodeExecutor(CommandContext context) {
                return context.getCommandGroupExecutor();
            }

            @Override
            @SuppressWarnings("unchecked")
            protected CommandStatus<?> onExecute(CommandContext context) {
                try {
                    CommandStatus<?> status = new FoldersCommand(mContext, getParams()).execute(context).get();
                    if (CommandStatusHelper.statusOK(status)) {
                        Dao<MailBoxFolder, Integer> dao = getDao(MailBoxFolder.class);
                        DeleteBuilder<MailBoxFolder, Integer> delete = dao.deleteBuilder();
                        delete.where().eq(MailBoxFolder.COL_ACCOUNT, getParams().getProfile().getLogin());
                        delete.delete();
                        for (MailBoxFolder folder : (List<MailBoxFolder>) status.getData()) {
                            dao.create(folder);
                        }
                        getDao(MailboxProfile.class).update(getParams().getProfile());
                        notifyResourceChanged(FOLDERS_TYPE);
                    }
                    return status;
                } catch (Exception e) {
                    throw new IllegalStateException("Folders not refreshed", e);
                }
            }
        }, callback);
    }

    /**
     * Renames the current account's folder on the server, then loads the folders again (see
     * refreshFolders); the callback gets that load, or the rename when the server refused it.
     */
    public void renameFolder(long folderId, String name, final CommandCallback callback) {
        submitRequest(new RenameFolderCommand(mContext, mMailboxContext.getProfile().getLogin(), folderId, name),
                new CommandCallback() {
                    @Override
                    public void onCommandComplete(MailCommand command) {
                        if (CommandStatusHelper.statusOK(command.getResult())) {
                            refreshFolders(callback);
                        } else {
                            callback.onCommandComplete(command);
                        }
                    }
                });
    }

    public void clearFolder(long folderId, CommandCallback callback) {
        changeFolder(folderId, false, callback);
    }

    public void deleteFolder(long folderId, CommandCallback callback) {
        changeFolder(folderId, true, callback);
    }

    /**
     * Deletes the messages of the current account's folder, or the folder with its messages, on the
     * server, then on the device; the command's result is the server's status.
     */
    private void changeFolder(final long folderId, final boolean deleteFolder, CommandCallback callback) {
        final String login = mMailboxContext.getProfile().getLogin();
        submitRequest(new MailCommand<Long, CommandStatus<?>>(folderId) {
            @NonNull
            @Override
            protected CommandExecutor selectCodeExecutor(CommandContext context) {
                return context.getCommandGroupExecutor();
            }

            @Override
            protected CommandStatus<?> onExecute(CommandContext context) {
                try {
                    CommandStatus<?> status = (deleteFolder ? new DeleteFolderCommand(mContext, login, folderId)
                            : new ClearFolderCommand(mContext, login, folderId)).execute(context).get();
                    if (CommandStatusHelper.statusOK(status)) {
                        DeleteBuilder<MailMessage, Integer> delete = CommonDataManager.this.<MailMessage, Integer>getDao(MailMessage.class).deleteBuilder();
                        delete.where().eq(MailMessage.COL_ACCOUNT, login).and().eq(MailMessage.COL_FOLDER, folderId);
                        delete.delete();
                        Dao<MailBoxFolder, Integer> folders = getDao(MailBoxFolder.class);
                        for (MailBoxFolder folder : folders.queryBuilder().where().eq(MailBoxFolder.COL_ACCOUNT, login)
                                .and().eq(MailBoxFolder.COL_ID, folderId).query()) {
                            if (deleteFolder) {
                                folders.delete(folder);
                            } else {
                                folder.setMessagesCount(0);
                                folder.setUnreadCount(0);
                                folders.update(folder);
                            }
                        }
                        notifyResourceChanged(MESSAGES_TYPE);
                        notifyResourceChanged(FOLDERS_TYPE);
                    }
                    return status;
                } catch (Exception e) {
                    throw new IllegalStateException("Folder not changed", e);
                }
            }
        }, callback);
    }
}
