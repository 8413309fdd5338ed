/*
 * An IntentService runs its intents one at a time on a single worker thread, so sends started by
 * two intents here never overlap. The queue is an ORMLite table of SendMessagePersistParamsImpl
 * rows. onHandleIntent adds rows to it or removes them, and send walks a snapshot of one account's
 * rows, deleting each only after the server accepted it. A row that fails stays in the table for a
 * later RETRY_MAIL. Any SQLException ends the intent with a log entry.
 */
package ru.pelraro.mailapp.service.sendmessage;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.Locator;
import ru.pelraro.ProgressRelay;
import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;
import ru.pelraro.mailbox.cmd.server.SendMessageCommand;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The app's send service. SEND_MAIL (extras "account", "to", "cc", "subject", "body" and "attaches",
 * the ids of its uploaded attachments) puts the write screen's message in the queue and sends as
 * RETRY_MAIL does. RETRY_MAIL (extra "account") sends the account's messages waiting in the
 * queue one after another and reports each one's state through the ProgressRelay: SENDING, then
 * SENT; it stops at the first that fails, WAITING when the server cannot be reached, else ERROR
 * with the reason (the account has to sign in again, a recipient is invalid). EDIT_NEW_MAIL (extra
 * "params_id") takes the message out of the queue and opens it in the app's mail editor.
 */
@LogConfig(logTag = "SendMessageService")
public class SendMessageService extends IntentService {
    public static final String ACTION_SEND_MAIL = "com.my.mail.SEND_MAIL";
    public static final String ACTION_RETRY_MAIL = "com.my.mail.RETRY_MAIL";
    public static final String ACTION_EDIT_NEW_MAIL = "com.my.mail.EDIT_NEW_MAIL";
    private static final Log LOG = Log.getLog(SendMessageService.class);

    public SendMessageService() {
        super("SendMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Dao<SendMessagePersistParamsImpl, Integer> queue = CommonDataManager.from(this).getDao(SendMessagePersistParamsImpl.class);
            if (ACTION_SEND_MAIL.equals(intent.getAction())) {
                // The row is written before the query below, so it is sent together with any older
                // rows of the account still waiting.
                queue.create(new SendMessagePersistParamsImpl(intent.getStringExtra("account"), intent.getStringExtra("to"),
                        intent.getStringExtra("cc"), intent.getStringExtra("subject"), intent.getStringExtra("body"),
                        intent.getStringExtra("attaches"), false));
            }
            if (ACTION_SEND_MAIL.equals(intent.getAction()) || ACTION_RETRY_MAIL.equals(intent.getAction())) {
                send(queue, queue.queryForEq(SendMessagePersistParamsImpl.COL_ACCOUNT, intent.getStringExtra("account")));
            } else if (ACTION_EDIT_NEW_MAIL.equals(intent.getAction())) {
                // A missing extra queries id -1. queryForId gives null when no row has the id, and
                // the intent then does nothing.
                SendMessagePersistParamsImpl message = queue.queryForId(intent.getIntExtra("params_id", -1));
                if (message != null) {
                    // The row is deleted before the editor opens, so a later RETRY_MAIL does not
                    // send it; from here the message lives only in the editor's intent.
                    queue.delete(message);
                    // EXTRA_CC takes a String array, so the stored CC string goes in as one
                    // element. FLAG_ACTIVITY_NEW_TASK is needed because a service has no task to
                    // start an activity in.
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", message.getTo(), null))
                            .putExtra(Intent.EXTRA_CC, new String[]{message.getCc()})
                            .putExtra(Intent.EXTRA_SUBJECT, message.getSubject())
                            .putExtra(Intent.EXTRA_TEXT, message.getBody())
                            .setPackage(getPackageName())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        } catch (SQLException e) {
            LOG.e("Send queue not read", e);
        }
    }

    private void send(Dao<SendMessagePersistParamsImpl, Integer> queue, List<SendMessagePersistParamsImpl> messages) throws SQLException {
        ProgressRelay relay = Locator.from(this).locate(ProgressRelay.class);
        for (int i = 0; i < messages.size(); i++) {
            SendMessagePersistParamsImpl message = messages.get(i);
            // waiting counts this message and those after it. With three rows, the first SENDING
            // reports 3, its SENT reports 2, and the last SENT reports 0.
            int waiting = messages.size() - i;
            NotificationContext sending = new NotificationContext(message.isDraft(), false, false, null);
            PerformanceMonitor.from(this).getSendMessageTrace().start();
            relay.setProgress(new SendMessageProgressDetachableStatus(message.getAccount(), NotificationType.SENDING,
                    message.getId(), waiting, sending));
            Object status;
            try {
                // get() blocks this worker thread until the command ends, which keeps the sends in
                // order. An interrupt or an exception thrown by the command becomes an ERROR
                // status holding that exception.
                status = new SendMessageCommand(this, message).execute(CommandArbiter.from(this)).get();
            } catch (InterruptedException | ExecutionException e) {
                status = new CommandStatus.ERROR<>(e);
            }
            if (!CommandStatusHelper.statusOK(status)) {
                // On failure the row stays in the queue and the later rows are not tried in this
                // intent.
                relay.setProgress(failure(message, waiting, ((CommandStatus<?>) status).getData()));
                return;
            }
            // The row is deleted before SENT is reported, so a listener reacting to SENT no longer
            // finds the message in the queue.
            queue.delete(message);
            relay.setProgress(new SendMessageProgressDetachableStatus(message.getAccount(), NotificationType.SENT,
                    message.getId(), waiting - 1, sending));
        }
    }

    private static SendMessageProgressDetachableStatus failure(SendMessagePersistParamsImpl message, int waiting, Object error) {
        // Only a NetworkCommand.Response carries an HTTP code. Any other error, such as an
        // exception wrapped in send, gives code 0.
        int code = error instanceof NetworkCommand.Response ? ((NetworkCommand.Response) error).getCode() : 0;
        String errorMessage = null;
        try {
            // optString gives an empty string when the body has no "error" field, and a body that
            // is not JSON leaves the message null.
            errorMessage = code == 0 ? null : new JSONObject(((NetworkCommand.Response) error).getBody()).optString("error");
        } catch (JSONException e) {
            LOG.w("No error message in " + error);
        }
        // Only error data that is itself an IOException counts as an unreachable server and gives
        // WAITING. Everything else, HTTP responses included, gives ERROR.
        NotificationType type = error instanceof IOException ? NotificationType.WAITING : NotificationType.ERROR;
        // 401 or 403 sets the sign-in flag and 400 the invalid-recipient flag. For example, a 403
        // response gives ERROR with authError true and invalidRecipient false.
        return new SendMessageProgressDetachableStatus(message.getAccount(), type, message.getId(), waiting,
                new NotificationContext(message.isDraft(), code == HttpURLConnection.HTTP_UNAUTHORIZED
                        || code == HttpURLConnection.HTTP_FORBIDDEN, code == HttpURLConnection.HTTP_BAD_REQUEST, errorMessage));
    }
}
