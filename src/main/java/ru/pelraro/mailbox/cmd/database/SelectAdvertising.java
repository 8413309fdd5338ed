/*
 * Base for the location-keyed advertising readers: a subclass supplies only the entity class. This
 * code queries that entity's table through CommonDataManager on the "DATABASE" executor. Rows are
 * filtered by location, sorted by _id descending and limited to one, so the row inserted last
 * wins. The list found, empty or holding one row, is wrapped in a CommonResponse; SQL errors go
 * into a failed one.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Reads the stored advertising T of a location, the newest (none when nothing is stored).
 */
abstract class SelectAdvertising<T> extends MailCommand<Advertising.Location, AsyncDbHandler.CommonResponse<T, Integer>> {

    private final Context mContext;
    /**
     * The entity class chooses the DAO and so the table, which must have the _id and location
     * columns used by the query.
     */
    private final Class<T> mEntity;

    SelectAdvertising(Context context, Advertising.Location location, Class<T> entity) {
        super(location);
        mContext = context.getApplicationContext();
        mEntity = entity;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Override
    protected AsyncDbHandler.CommonResponse<T, Integer> onExecute(CommandContext context) {
        try {
            // AdsCommand deletes a location's rows before inserting new ones, so after its run
            // only that run's row remains. The descending order and limit still pick the newest if
            // more are present.
            List<T> found = CommonDataManager.from(mContext).<T, Integer>getDao(mEntity).queryBuilder()
                    .orderBy("_id", false).limit(1L).where().eq("location", getParams()).query();
            // An empty list means nothing is stored for the location.
            return new AsyncDbHandler.CommonResponse<T, Integer>(found);
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<T, Integer>(e);
        }
    }
}
