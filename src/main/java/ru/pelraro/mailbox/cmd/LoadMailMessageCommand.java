/*
 * Gives a message's content from the local store, going to the server only when nothing is stored.
 * A miss runs MessageContentCommand; on OK, StoreContent replaces the stored rows on the
 * "DATABASE" executor, and the content is selected again so the caller gets it as stored. A server
 * 404 becomes NO_MSG with the message id, other failed statuses are returned unchanged,
 * interruption gives CANCELLED and a failed nested command gives ERROR. Every nested command runs
 * on the same context and is waited for with get().
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.database.DbResultHelper;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.MessageContentCommand;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.parser.MailMessageContentParser;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Gives the content of a message of the account: the stored one, or else the server's, which is
 * stored with its attachments first. OK carries the content as stored; NO_MSG means the server has
 * no such message; a failed request gives its ERROR.
 */
public class LoadMailMessageCommand extends MailCommand<String, CommandStatus<?>> {

    private final Context context;
    private final String login;

    public LoadMailMessageCommand(Context context, String login, String messageId) {
        super(messageId);
        this.context = context.getApplicationContext();
        this.login = login;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        try {
            // Stored content answers at once, with no network request.
            MailMessageContent stored = select(commandContext);
            if (stored != null) {
                return new CommandStatus.OK<>(stored);
            }
            CommandStatus<?> status = new MessageContentCommand(context, login, getParams()).execute(commandContext).get();
            if (status instanceof CommandStatus.OK) {
                // Waits for the store to finish, so the second select reads the newly written
                // rows.
                new StoreContent((JSONObject) status.getData()).execute(commandContext).get();
                return new CommandStatus.OK<>(select(commandContext));
            }
            // Only a failed status whose data is the HTTP response can carry the 404 that means
            // the server has no such message.
            if (status.getData() instanceof NetworkCommand.Response
                    && ((NetworkCommand.Response) status.getData()).getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return new MailCommandStatus.NO_MSG<>(getParams());
            }
            return status;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // The interrupt flag is restored and the command reports itself cancelled.
            return new CommandStatus.CANCELLED<>(e);
        } catch (ExecutionException e) {
            // Covers a failure of any nested command, including StoreContent's
            // IllegalStateException.
            return new CommandStatus.ERROR<>(e);
        }
    }

    private MailMessageContent select(CommandContext commandContext) throws InterruptedException, ExecutionException {
        AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response = new SelectMailContent(context,
                new SelectMailContent.Params(getParams(), login, SelectMailContent.ContentType.FORMATTED_HTML))
                .execute(commandContext).get();
        // Anything but an OK database response counts as no stored content.
        return DbResultHelper.statusOK(response) ? response.getItem() : null;
    }

    /**
     * Stores the server's content of the message in place of the stored one, with its attachments,
     * linked and cloud files and money transfers.
     */
    private class StoreContent extends MailCommand<JSONObject, Void> {

        StoreContent(JSONObject json) {
            super(json);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // Writes run on the single "DATABASE" executor, apart from the group executor the
            // outer command uses.
            return context.getSingleCommandExecutor("DATABASE");
        }

        @Override
        protected Void onExecute(CommandContext commandContext) {
            CommonDataManager dataManager = CommonDataManager.from(context);
            // The parser gets the host from the same API configuration the requests use.
            MailMessageContentParser parser = new MailMessageContentParser(context, login,
                    new MailApiConfig(context, "new_mail_api", com.my.mail.R.string.new_mail_api_defualt_scheme,
                            com.my.mail.R.string.new_mail_api_default_host).getHost());
            try {
                Dao<MailMessageContent, Integer> contents = dataManager.getDao(MailMessageContent.class);
                Dao<Attach, Integer> attaches = dataManager.getDao(Attach.class);
                Dao<AttachMoney, Integer> money = dataManager.getDao(AttachMoney.class);
                Dao<AttachLink, Integer> links = dataManager.getDao(AttachLink.class);
                Dao<AttachCloud, Integer> cloud = dataManager.getDao(AttachCloud.class);
                // Matches the message id in the JSON and the account; zero rows means nothing to
                // remove, and several are all removed.
                for (MailMessageContent old : contents.queryBuilder().where().eq(MailMessageContent.COL_ID, getParams().getString("id"))
                        .and().eq(MailMessageContent.COL_ACCOUNT, login).query()) {
                    // Attachments, money transfers, links and cloud files are deleted before the
                    // content row they belong to.
                    attaches.delete(old.getAttachList(Attach.Disposition.ATTACHMENT));
                    attaches.delete(old.getAttachList(Attach.Disposition.INLINE));
                    money.delete(old.getAttachMoney());
                    links.delete(old.getAttachLinksList());
                    cloud.delete(old.getAttachmentsCloud());
                    contents.delete(old);
                }
                // The new content row is created first, and the attachment parsers are given it so
                // their rows belong to it.
                MailMessageContent content = parser.parseContent(getParams());
                contents.create(content);
                for (Attach attach : parser.parseAttaches(getParams(), content)) {
                    attaches.create(attach);
                }
                for (AttachMoney attachMoney : parser.parseMoney(getParams(), content)) {
                    money.create(attachMoney);
                }
                // Links and cloud files are created as whole collections in one call each.
                links.create(parser.parseLinks(getParams(), content));
                cloud.create(parser.parseCloud(getParams(), content));
            } catch (SQLException | JSONException e) {
                // Thrown so that the nested future fails and the outer command returns ERROR.
                throw new IllegalStateException("The message content cannot be stored", e);
            }
            return null;
        }
    }
}
