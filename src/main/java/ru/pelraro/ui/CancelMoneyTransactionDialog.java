/*
 * Confirms that the user wants to cancel a money transfer they sent. On OK, every stored
 * AttachMoney row with the transfer's id is set to "cancelling", the money attachments resource is
 * notified so the screens showing it reload, and SyncCancelledTransactionsJob is scheduled to tell
 * the server. The dialog then sends RESULT_OK to its host.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.my.mail.R;

import java.sql.SQLException;

import ru.pelraro.Locator;
import ru.pelraro.ctrl.dialogs.DialogFragmentBase;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.sync.SyncCancelledTransactionsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.Scheduler;

/**
 * Asks to cancel a money transfer the user sent. Cancelled, the transfer is stored as being
 * cancelled (the screens showing it are told) and the job that tells the server is scheduled.
 */
public class CancelMoneyTransactionDialog extends DialogFragmentBase {

    private static final String ARG_TRANSACTION = "transaction_id";
    private static final String ARG_STATE = "state";

    /**
     * Arguments go into the fragment's bundle so they survive the dialog being recreated, for
     * example after rotation.
     */
    public static DialogFragmentBase newInstance(String transactionId, String state) {
        CancelMoneyTransactionDialog dialog = new CancelMoneyTransactionDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TRANSACTION, transactionId);
        args.putString(ARG_STATE, state);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cancel_money_transaction)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rows are marked before RESULT_OK is sent, so the host gets the
                        // result only after the stored state has changed. If the update throws, no
                        // result is sent.
                        cancelTransaction();
                        sendResult(Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void cancelTransaction() {
        CommonDataManager dataManager = CommonDataManager.from(getActivity());
        try {
            Dao<AttachMoney, Integer> dao = dataManager.getDao(AttachMoney.class);
            // All rows with this transaction id are marked. When none match, nothing changes, yet
            // the notification and the job below still run.
            for (AttachMoney money : dao.queryForEq("transaction_id", getArguments().getString(ARG_TRANSACTION))) {
                money.setTransactionState(SyncCancelledTransactionsJob.STATE_CANCELLING);
                dao.update(money);
            }
        } catch (SQLException e) {
            // The database failure is rethrown unchecked, so the notification and the scheduling
            // below do not happen.
            throw new IllegalStateException("Transfer not cancelled", e);
        }
        dataManager.notifyResourceChanged("vnd.com.my.mailbox.content.mails_money_attachments");
        // The job is built to need a network, to retry with exponential back-off and to be
        // persisted. Each row it cannot sync keeps "cancelling" for its next run.
        Locator.from(getActivity()).locate(Scheduler.class).schedule(new JobParams.Builder(new SyncCancelledTransactionsJob())
                .requireNetwork().setRetryStrategy(JobParams.RetryStrategy.EXPONENTIAL).setPersisted().build());
    }
}
