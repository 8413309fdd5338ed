/*
 * Subclasses supply only setContainer and filter; refresh and getFromCache build loaders on the
 * shared data manager and take their paging (offset, limit) from EntityLoader. refresh wraps a
 * RefreshHeadersCommand in a CommandGroup, submits it and returns that group. The command hands
 * each page back through the Storage callback to storeHeaders. Every stored query and delete is
 * first narrowed to the signed-in account's login, then by the subclass filter appended after
 * and().
 */
package ru.pelraro.mailbox.content.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.HeadersCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.RefreshHeadersCommand;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * The message headers of one kind of container (a folder, a thread, a search) of the current
 * account: refresh loads a page of them from the server into the database (a page at offset 0
 * first drops the stored headers of the container, when the container owns its headers);
 * getFromCache reads the stored ones, newest first.
 */
public abstract class HeadersManager<ID> implements EntityManager<MailMessage, ID> {

    private final CommonDataManager mDataManager;
    /**
     * True when the stored rows belong to this container alone, so a new first page may wipe them.
     * The search manager passes false because its hits are rows kept in folders.
     */
    private final boolean mOwnsHeaders;

    HeadersManager(CommonDataManager dataManager, boolean ownsHeaders) {
        mDataManager = dataManager;
        mOwnsHeaders = ownsHeaders;
    }

    /**
     * Names the container in the request.
     */
    protected abstract void setContainer(HeadersCommand.Params params, ID id);

    /**
     * Narrows a query of the account's stored headers to the container.
     */
    protected abstract void filter(Where<MailMessage, Integer> where, ID id) throws SQLException;

    @Override
    public EntityLoader<MailCommand> refresh(final ID id) {
        return new Loader<MailCommand>() {
            @Override
            protected MailCommand onLoad() {
                // Offset, limit and login are read when the loader runs, not when refresh is
                // called.
                HeadersCommand.Params params = new HeadersCommand.Params(getLogin(), getOffset(), getLimit());
                setContainer(params, id);
                CommandGroup group = new CommandGroup();
                // The callback captures id, so every page the command returns is stored under the
                // container that was requested.
                group.addCommand(new RefreshHeadersCommand(mDataManager.getContext(), params, new RefreshHeadersCommand.Storage() {
                    @Override
                    public void store(List<MailMessage> headers, int offset) throws Exception {
                        storeHeaders(id, headers, offset);
                    }
                }));
                submit(group);
                return group;
            }
        };
    }

    @Override
    public EntityLoader<List<MailMessage>> getFromCache(final ID id) {
        return new Loader<List<MailMessage>>() {
            @Override
            protected List<MailMessage> onLoad() {
                try {
                    // Newest first; the ascending _id breaks ties between headers with the same
                    // date, so pages keep a fixed order.
                    QueryBuilder<MailMessage, Integer> query = dao().queryBuilder().orderBy("date", false).orderBy("_id", true);
                    // The trailing and() leaves the condition open, and filter must complete it
                    // with a condition on the container.
                    filter(query.where().eq(MailMessage.COL_ACCOUNT, getLogin()).and(), id);
                    // A limit of 0 or less turns paging off: every matching header is read.
                    if (getLimit() > 0) {
                        query.offset((long) getOffset()).limit((long) getLimit());
                    }
                    return query.query();
                } catch (SQLException e) {
                    // Database errors are rethrown unchecked because onLoad declares no checked
                    // exceptions.
                    throw new IllegalStateException("Headers not read", e);
                }
            }
        };
    }

    private void storeHeaders(final ID id, final List<MailMessage> headers, final int offset) throws Exception {
        final Dao<MailMessage, Integer> dao = dao();
        // The login is read once, before the batch, so every delete and insert in it uses the same
        // account.
        final String login = mDataManager.getMailboxContext().getProfile().getLogin();
        dao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Only the first page of an owning container resets it. For example, refreshing a
                // folder at offset 0 drops its stored headers, while a page at offset 20 keeps the
                // earlier pages and adds to them.
                if (offset == 0 && mOwnsHeaders) {
                    DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
                    filter(delete.where().eq(MailMessage.COL_ACCOUNT, login).and(), id);
                    delete.delete();
                }
                for (MailMessage header : headers) {
                    // Each header replaces any stored row with the same account and message id,
                    // whatever container that row came from, so a message is never stored twice
                    // for one account.
                    DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
                    delete.where().eq(MailMessage.COL_ACCOUNT, login).and().eq(MailMessage.COL_ID, header.getId());
                    delete.delete();
                    dao.create(header);
                }
                return null;
            }
        });
    }

    private Dao<MailMessage, Integer> dao() throws SQLException {
        return mDataManager.getDao(MailMessage.class);
    }

    /**
     * Binds each loader to the shared data manager. getLogin reads the current profile each time
     * it is called.
     */
    private abstract class Loader<R> extends EntityLoader<R> {
        Loader() {
            super(mDataManager);
        }

        String getLogin() {
            return mDataManager.getMailboxContext().getProfile().getLogin();
        }
    }
}
