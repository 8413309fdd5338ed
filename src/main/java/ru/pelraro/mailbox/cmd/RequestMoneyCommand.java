/*
 * Asks the mail API, by login and message id, for a message's money transfers through the nested
 * MoneyRequest, and waits for the answer on the current thread. Each returned transfer is matched
 * to stored AttachMoney rows by transaction id. A matched row gets the server's state when it
 * differs, unless the row is "cancelling". The money attachments resource is then announced as
 * changed. The result is false for a non-OK answer or an interruption, and true after the loop.
 * Execution, SQL and JSON failures are raised as IllegalStateException.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Brings the stored money transfers of a message up to date with the server's states; a state
 * cancelled on the device and not told yet is kept. The screens showing them are told.
 */
public class RequestMoneyCommand extends MailCommand<String, Boolean> {

    private final Context context;
    private final String login;

    public RequestMoneyCommand(Context context, MailboxContext mailboxContext, String messageId, String from) {
        super(messageId);
        this.context = context.getApplicationContext();
        // The login is read once, here, so a later change of the profile does not reach an already
        // built command.
        login = mailboxContext.getProfile().getLogin();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @Override
    protected Boolean onExecute(CommandContext commandContext) {
        try {
            // get() blocks until the nested request finishes, so the group executor's thread is
            // held for the whole network exchange.
            CommandStatus<?> status = new MoneyRequest(context, login, getParams()).execute(commandContext).get();
            // Any status other than OK ends the command with false and no database change.
            if (!(status instanceof CommandStatus.OK)) {
                return false;
            }
            JSONArray money = (JSONArray) status.getData();
            CommonDataManager dataManager = CommonDataManager.from(context);
            Dao<AttachMoney, Integer> dao = dataManager.getDao(AttachMoney.class);
            for (int i = 0; i < money.length(); i++) {
                // A transfer with no state field counts as "pending", so a stored row in another
                // state is moved to pending.
                String state = money.getJSONObject(i).optString("transationState", "pending");
                // getString throws JSONException when transactionId is missing. Several stored
                // rows may share one transaction id, and each of them is checked.
                for (AttachMoney stored : dao.queryForEq("transaction_id", money.getJSONObject(i).getString("transactionId"))) {
                    // A row is written only when its state differs from the server's and is not
                    // "cancelling". Example: stored "A", server "B" gives "B"; stored
                    // "cancelling", server "B" leaves "cancelling"; stored "B", server "B" is not
                    // written.
                    if (!"cancelling".equals(stored.getTransactionState()) && !state.equals(stored.getTransactionState())) {
                        stored.setTransactionState(state);
                        dao.update(stored);
                    }
                }
            }
            // The change is announced after every OK answer, even when no row was updated.
            dataManager.notifyResourceChanged("vnd.com.my.mailbox.content.mails_money_attachments");
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so code further up still sees the interruption.
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException | SQLException | JSONException e) {
            // Rows already updated before a failure stay as written, because the loop runs outside
            // any transaction.
            throw new IllegalStateException("Money transfers not updated", e);
        }
    }

    /**
     * Request to api/v1/money on the "new_mail_api" configuration, with login and id sent as GET
     * parameters.
     */
    @UrlPath(segments = {"api", "v1", "money"})
    private static class MoneyRequest extends NetworkCommand<MoneyRequest.Params, CommandStatus<?>> {
        MoneyRequest(Context context, String login, String messageId) {
            super(new Params(login, messageId), new MailApiConfig(context, "new_mail_api",
                    R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
        }

        @Override
        protected CommandStatus<?> onPostExecuteRequest(Response response) throws PostExecuteException {
            try {
                // The body must be a JSON array; anything else becomes a PostExecuteException.
                return new CommandStatus.OK<>(new JSONArray(response.getBody()));
            } catch (JSONException e) {
                throw new PostExecuteException("Malformed money transfers", e);
            }
        }

        static class Params {
            @Param(method = HttpMethod.GET, name = "login")
            private final String login;
            @Param(method = HttpMethod.GET, name = "id")
            private final String id;

            Params(String login, String id) {
                this.login = login;
                this.id = id;
            }
        }
    }
}
