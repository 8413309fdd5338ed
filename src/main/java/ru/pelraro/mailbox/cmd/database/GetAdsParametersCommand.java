/*
 * Runs on the "DATABASE" executor and returns an AdvertisingParameters row wrapped in a
 * CommonResponse. When the table is empty, a row with default values is created and returned, so a
 * successful run leaves at least one row. SQL errors come back inside the response instead of
 * being thrown.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Reads the stored targeting parameters of advertising requests, storing new ones the first time.
 */
public class GetAdsParametersCommand extends MailCommand<Void, AsyncDbHandler.CommonResponse<AdvertisingParameters, Integer>> {

    private final Context context;

    public GetAdsParametersCommand(Context context) {
        super(null);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Override
    protected AsyncDbHandler.CommonResponse<AdvertisingParameters, Integer> onExecute(CommandContext commandContext) {
        try {
            Dao<AdvertisingParameters, Integer> dao = CommonDataManager.from(context).getDao(AdvertisingParameters.class);
            List<AdvertisingParameters> stored = dao.queryForAll();
            // On first use the fresh object is inserted before it is returned, so later calls read
            // this same row.
            if (stored.isEmpty()) {
                AdvertisingParameters parameters = new AdvertisingParameters();
                dao.create(parameters);
                return new AsyncDbHandler.CommonResponse<>(parameters);
            }
            // When several rows exist, only the first one in query order is used.
            return new AsyncDbHandler.CommonResponse<>(stored.get(0));
        } catch (SQLException e) {
            // The exception travels inside the response to whoever reads the result.
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}
