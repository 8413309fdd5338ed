/*
 * edit returns a MailEditor that collects the message ids plus an optional listener and access
 * holder; each action becomes an EditCommand sent through the data manager. The command calls
 * EditMessagesRequest and waits for its status. Only on OK does it copy the change onto the stored
 * MailMessage and MailMessageContent rows and notify observers of the message type. Action and
 * value travel as strings, so applyToStored must decode them exactly as the editor encoded them.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.EditMessagesRequest;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Edits the current account's messages: each change is made on the server, then on the stored
 * messages, and the screens showing messages are told. The complete listener gets the command,
 * whose result is the server's status.
 */
public class MailManager {

    /**
     * The content type given to notifyResourceChanged; a ResourceObserver watching this string
     * learns that stored messages changed.
     */
    private static final String MESSAGES_TYPE = "vnd.com.my.mailbox.content.mail_message";

    private final Context context;
    private final CommonDataManager dataManager;

    MailManager(Context context, CommonDataManager dataManager) {
        this.context = context;
        this.dataManager = dataManager;
    }

    public Editor edit(String... ids) {
        return new MailEditor(ids);
    }

    /**
     * withCompleteListener and withAccessCallBack must be called before an action, since submit
     * reads the fields at that moment. The holder may stay null.
     */
    private class MailEditor implements Editor {
        private final String[] ids;
        private CommandCallback listener;
        private AccessCallBackHolder holder;

        MailEditor(String[] ids) {
            this.ids = ids;
        }

        @Override
        public Editor withCompleteListener(CommandCallback listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Editor withAccessCallBack(AccessCallBackHolder holder) {
            this.holder = holder;
            return this;
        }

        @Override
        public void mark(MarkOperation operation) {
            // The enum name is the value, so applyToStored can turn it back with
            // MarkOperation.valueOf.
            submit("mark", operation.name());
        }

        @Override
        public void move(long folderId) {
            // The folder id travels as decimal text and is parsed back with Long.parseLong when
            // stored rows are updated.
            submit("move", String.valueOf(folderId));
        }

        @Override
        public void remove() {
            // remove and unsubscribe carry no value; an empty string fills the slot.
            submit("remove", "");
        }

        @Override
        public void unsubscribe() {
            submit("unsubscribe", "");
        }

        /**
         * With no account signed in the edit is refused to the access holder, when there is one.
         */
        private void submit(String action, String value) {
            // The login is captured now, so the command keeps acting on this account even if
            // another account is signed in before it runs.
            MailboxProfile profile = dataManager.getMailboxContext().getProfile();
            if (profile == null) {
                if (holder != null) {
                    holder.getErrorDelegate().onAccessDenied(new AccessibilityException("No account is signed in"),
                            holder.getCallBack());
                }
                // Without a holder the refusal is silent: no command is sent and the listener is
                // not called.
                return;
            }
            dataManager.submitRequest(new EditCommand(profile.getLogin(), ids, action, value), listener);
        }
    }

    private class EditCommand extends MailCommand<String[], CommandStatus<?>> {
        private final String login;
        private final String action;
        private final String value;

        EditCommand(String login, String[] ids, String action, String value) {
            super(ids);
            this.login = login;
            this.action = action;
            this.value = value;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getCommandGroupExecutor();
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext commandContext) {
            try {
                // get() waits for the server's answer, and that status becomes the command's own
                // result.
                CommandStatus<?> status = new EditMessagesRequest(context, login, getParams(), action, value)
                        .execute(commandContext).get();
                // Stored rows and observers change only after the server confirms, so a failed or
                // cancelled request leaves the local copy as it was.
                if (status instanceof CommandStatus.OK) {
                    applyToStored();
                    dataManager.notifyResourceChanged(MESSAGES_TYPE);
                }
                return status;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that get() cleared, so callers further up still see
                // the interruption; the result is reported as cancelled, not as an error.
                Thread.currentThread().interrupt();
                return new CommandStatus.CANCELLED<>(e);
            } catch (ExecutionException | SQLException e) {
                // If the local update throws after an OK, the result is ERROR even though the
                // server has accepted the change.
                return new CommandStatus.ERROR<>(e);
            }
        }

        private void applyToStored() throws SQLException {
            Dao<MailMessage, Integer> messages = dataManager.getDao(MailMessage.class);
            // Every row matching the account and id is changed; an id with no stored row is
            // skipped.
            for (String id : getParams()) {
                for (MailMessage message : messages.queryBuilder().where().eq(MailMessage.COL_ACCOUNT, login)
                        .and().eq(MailMessage.COL_ID, id).query()) {
                    // Removed rows are deleted and skip the update below.
                    if ("remove".equals(action)) {
                        messages.delete(message);
                        continue;
                    }
                    if ("mark".equals(action)) {
                        MarkOperation operation = MarkOperation.valueOf(value);
                        // UNREAD_SET and UNREAD_UNSET set the unread state. Every other operation
                        // is treated as a flag change, which sets the flag only for FLAG_SET.
                        if (operation == MarkOperation.UNREAD_SET || operation == MarkOperation.UNREAD_UNSET) {
                            message.setUnread(operation == MarkOperation.UNREAD_SET);
                        } else {
                            message.setFlagged(operation == MarkOperation.FLAG_SET);
                        }
                    } else if ("move".equals(action)) {
                        message.setFolderId(Long.parseLong(value));
                    }
                    // Reached for mark and move, and also for unsubscribe, where the message row
                    // is saved unchanged.
                    messages.update(message);
                }
                // Unsubscribe acts on the message content rows: it clears canUnsubscribe on each
                // stored content for this id.
                if ("unsubscribe".equals(action)) {
                    Dao<MailMessageContent, Integer> contents = dataManager.getDao(MailMessageContent.class);
                    for (MailMessageContent content : contents.queryBuilder().where().eq(MailMessageContent.COL_ACCOUNT, login)
                            .and().eq(MailMessageContent.COL_ID, id).query()) {
                        content.setCanUnsubscribe(false);
                        contents.update(content);
                    }
                }
            }
        }
    }
}
