/*
 * Replaces the stored push filters with the ones the server returns for an account. refresh
 * chooses the account and submits a mail command; that command runs a PushFiltersCommand, waits
 * for its status and, only when the status is OK, deletes the stored filter rows and inserts each
 * returned filter. A failed server call leaves the stored rows as they were, and every failure
 * ends the command with false.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.PushFiltersCommand;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The push filters of the account: refresh loads them from the server and stores them in place of
 * the stored ones.
 */
@LogConfig(logTag = "PushFilterManager")
public class PushFilterManager {
    private static final Log LOG = Log.getLog(PushFilterManager.class);

    private final Context mContext;

    public PushFilterManager(Context context) {
        // The application context is kept because the submitted command captures this manager and
        // may outlive the caller's screen.
        mContext = context.getApplicationContext();
    }

    /**
     * Refreshes the filters of the profile; null stands for the current account. Without an
     * account there is nothing to refresh.
     */
    public void refresh(MailboxProfile profile) {
        final CommonDataManager dataManager = CommonDataManager.from(mContext);
        // When the profile is null, the current account comes from the mailbox context. Only the
        // login is then passed on, as the command's params.
        final MailboxProfile account = profile != null ? profile : dataManager.getMailboxContext().getProfile();
        if (account == null) {
            return;
        }
        dataManager.submitRequest(new MailCommand<String, Boolean>(account.getLogin()) {
            @NonNull
            @Override
            protected CommandExecutor selectCodeExecutor(CommandContext context) {
                return context.getCommandGroupExecutor();
            }

            @Override
            @SuppressWarnings("unchecked")
            protected Boolean onExecute(CommandContext context) {
                try {
                    // get() blocks this command's thread until the server command ends, which is
                    // why ExecutionException and InterruptedException are caught below.
                    CommandStatus<?> status = new PushFiltersCommand(mContext, getParams()).execute(context).get();
                    if (!CommandStatusHelper.statusOK(status)) {
                        LOG.w("Push filters not refreshed: " + status);
                        return false;
                    }
                    Dao<PushFilterEntity, Integer> dao = dataManager.getDao(PushFilterEntity.class);
                    // A delete builder with no where clause removes every row of the table before
                    // the fresh list is inserted.
                    dao.deleteBuilder().delete();
                    // The unchecked cast relies on an OK status carrying the list of filter
                    // entities as its data.
                    for (PushFilterEntity filter : (List<PushFilterEntity>) status.getData()) {
                        dao.create(filter);
                    }
                    return true;
                } catch (SQLException | ExecutionException e) {
                    LOG.e("Push filters not stored", e);
                    return false;
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so code further up the thread still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        });
    }
}
