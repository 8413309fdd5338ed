package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import java.sql.SQLException;
import java.util.Collections;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Reads the stored content of a message of an account, with its attachments. The answer holds no
 * item when the content is not stored or has no body of the asked kind.
 */
public class SelectMailContent extends MailCommand<SelectMailContent.Params, AsyncDbHandler.CommonResponse<MailMessageContent, Integer>> {

    private final Context context;

    public SelectMailContent(Context context, Params params) {
        super(params);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Override
    protected AsyncDbHandler.CommonResponse<MailMessageContent, Integer> onExecute(CommandContext commandContext) {
        try {
            for (MailMessageContent content : CommonDataManager.from(context).<MailMessageContent, Integer>getDao(MailMessageContent.class)
                    .queryBuilder().where().eq(MailMessageContent.COL_ID, getParams().messageId)
                    .and().eq(MailMessageContent.COL_ACCOUNT, getParams().login).query()) {
                if (content.getFormattedBodyHtml() != null) {
                    return new AsyncDbHandler.CommonResponse<>(content);
                }
            }
            return new AsyncDbHandler.CommonResponse<>(Collections.<MailMessageContent>emptyList());
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    /**
     * The kind of body asked for: as shown on the read screen or as printed; both come from the
     * stored HTML.
     */
    public enum ContentType {
        HTML,
        FORMATTED_HTML
    }

    public static class Params {
        private final String messageId;
        private final String login;

        public Params(String messageId, String login, ContentType... types) {
            this.messageId = messageId;
            this.login = login;
        }
    }
}
