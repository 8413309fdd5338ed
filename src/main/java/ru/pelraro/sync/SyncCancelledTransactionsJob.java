/*
 * Sends to the server the money transfer cancellations marked on the device. execute runs
 * SyncCommand through the command arbiter and turns its outcome into the listener's flag: true
 * after an error, a cancel, or a run that could not sync every row. SyncCommand queries the
 * AttachMoney rows whose transaction_state is "cancelling", sends a CancelTransaction for each and
 * waits for it, and stores each row that gets an OK status as "cancelled".
 * CancelMoneyTransactionDialog writes the "cancelling" state this job looks for.
 */
package ru.pelraro.sync;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.ObserveContexts;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.HttpMethod;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.Param;
import ru.pelraro.mailbox.cmd.server.UrlPath;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.scheduling.Job;

/**
 * Tells the server of the money transfers cancelled on the device: each stored transfer in the
 * "cancelling" state is cancelled on the server and then stored as "cancelled". The job asks to
 * run again while one of them could not be told.
 */
public class SyncCancelledTransactionsJob implements Job {
    /**
     * Values of the transaction_state column: the dialog writes the first, and this job replaces
     * it with the second once the server has taken the cancel.
     */
    public static final String STATE_CANCELLING = "cancelling";
    public static final String STATE_CANCELLED = "cancelled";

    @Override
    public void execute(Context context, final FinishListener listener) {
        new SyncCommand(context.getApplicationContext()).execute(CommandArbiter.from(context))
                .observe(ObserveContexts.defaultContext(), new Command.Callback<Boolean>() {
                    @Override
                    public void onDone(Boolean allSynced) {
                        // allSynced false gives true, the same flag that onError and onCancelled
                        // pass, so a partial run is reported like a failed one.
                        listener.onFinished(!allSynced);
                    }

                    @Override
                    public void onError(Exception e) {
                        listener.onFinished(true);
                    }

                    @Override
                    public void onCancelled() {
                        listener.onFinished(true);
                    }
                });
    }

    @Override
    public String getUniqueId() {
        // Every instance of the job returns this same id.
        return "SyncCancelledTransactionsJob";
    }

    private static class SyncCommand extends MailCommand<Context, Boolean> {
        SyncCommand(Context context) {
            super(context);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getCommandGroupExecutor();
        }

        @Override
        protected Boolean onExecute(CommandContext context) {
            boolean allSynced = true;
            try {
                // The params are the application context given to the constructor, and it is used
                // both for the data manager and for each request.
                Dao<AttachMoney, Integer> dao = CommonDataManager.from(getParams()).getDao(AttachMoney.class);
                for (AttachMoney money : dao.queryForEq("transaction_state", STATE_CANCELLING)) {
                    // Rows are handled one at a time: each request is awaited before the next, and
                    // a failed status does not stop the loop.
                    Object status = new CancelTransaction(getParams(), money.getTransactionId()).execute(context).get();
                    if (CommandStatusHelper.statusOK(status)) {
                        money.setTransactionState(STATE_CANCELLED);
                        dao.update(money);
                    } else {
                        // The row keeps its "cancelling" state, so the next run of the job sends
                        // it again.
                        allSynced = false;
                    }
                }
            } catch (SQLException | ExecutionException e) {
                // A database or request failure ends the command with an exception rather than a
                // result; rows already updated in this run stay "cancelled".
                throw new IllegalStateException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored, and false makes execute report the work as
                // unfinished.
                return false;
            }
            return allSynced;
        }
    }

    /**
     * The request path is built from these segments, api/v1/money/cancel, on the host that
     * MailApiConfig chooses.
     */
    @UrlPath(segments = {"api", "v1", "money", "cancel"})
    private static class CancelTransaction extends NetworkCommand<CancelTransaction.Params, CommandStatus<?>> {
        CancelTransaction(Context context, String transactionId) {
            super(new Params(transactionId), new MailApiConfig(context, "new_mail_api",
                    R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host));
        }

        @Override
        protected CommandStatus<?> onPostExecuteRequest(Response response) {
            // Every response that reaches this method becomes an OK status carrying the body, so
            // the row is then stored as cancelled.
            return new CommandStatus.OK<>(response.getBody());
        }

        static class Params {
            /**
             * Sent as the POST parameter transaction_id.
             */
            @Param(method = HttpMethod.POST, name = "transaction_id")
            private final String transactionId;

            Params(String transactionId) {
                this.transactionId = transactionId;
            }
        }
    }
}
