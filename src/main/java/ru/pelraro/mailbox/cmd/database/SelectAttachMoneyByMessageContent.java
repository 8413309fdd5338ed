/*
 * Runs on the "DATABASE" executor and returns, wrapped in a CommonResponse, every AttachMoney row
 * whose message_content column equals the id given at construction. No match gives an empty list,
 * and an SQL error gives a failed response. These are the same rows RequestMoneyCommand updates by
 * transaction id.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Reads the stored money transfers of a message content (by its generated id).
 */
public class SelectAttachMoneyByMessageContent extends MailCommand<Integer, AsyncDbHandler.CommonResponse<AttachMoney, Integer>> {

    private final Context context;

    public SelectAttachMoneyByMessageContent(Context context, Integer contentId) {
        super(contentId);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Override
    protected AsyncDbHandler.CommonResponse<AttachMoney, Integer> onExecute(CommandContext commandContext) {
        try {
            // The whole list is returned, with no ordering or limit.
            return new AsyncDbHandler.CommonResponse<>(CommonDataManager.from(context).<AttachMoney, Integer>getDao(AttachMoney.class)
                    .queryForEq("message_content", getParams()));
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}
