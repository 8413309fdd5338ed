/*
 * Builds an outgoing mail from the intent and sends it through the send service. onCreate fills
 * the To, Cc, Subject and Body fields, either from standard share extras or, depending on the
 * action, from a NewMailParameters header. A forward also reads the original message and lists its
 * files and money items, which the user can remove. Send collects the Attach items and uploads
 * them one at a time under a progress dialog. Only after the last upload succeeds does it start
 * the service with the uploaded ids and close the screen.
 */
package ru.pelraro.ui.writemail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.fragments.adapter.ComposeAttachmentsAdapter;
import ru.pelraro.fragments.adapter.MoneyItem;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailapp.service.sendmessage.SendMessageService;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.UploadAttachCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.widget.FileSendingProgressDialog;

/**
 * The write screen: a new mail, or one that replies to, forwards or redirects the message of its
 * NewMailParameters (by the intent's action), filled in from that message. Send hands it to the
 * send service, once the attachments it forwards are uploaded.
 */
public class WriteActivity extends BaseMailActivity {

    public static final String EXTRA_NEW_MAIL_PARAMS = "extra_new_mail_params";
    public static final String EXTRA_REPLY_ALL = "reply_all";

    /**
     * Holds both the Attach files and the money items of a forwarded message, in list order; send
     * uploads only the Attach entries, and the list adapter removes entries through its listener.
     */
    private final List<MoneyItem> attachments = new ArrayList<>();
    /**
     * Set only when forwarding, otherwise null; it is passed to every UploadAttachCommand.
     */
    private String forwardedMessageId;

    public static Intent newIntent(String action) {
        return new Intent(action);
    }

    public static Intent createIntent(String action) {
        return newIntent(action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_activity);
        findViewById(R.id.write_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Runs only on first creation, so a restored screen does not fill its fields from the
        // intent again.
        if (savedInstanceState == null) {
            fill(getIntent());
        }
    }

    private void fill(Intent intent) {
        String[] addresses = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        String to = addresses != null ? TextUtils.join(", ", addresses)
                : Intent.ACTION_SENDTO.equals(intent.getAction()) && intent.getData() != null
                ? intent.getData().getSchemeSpecificPart() : "";
        String[] copies = intent.getStringArrayExtra(Intent.EXTRA_CC);
        String cc = copies != null ? TextUtils.join(", ", copies) : "";
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String body = intent.getStringExtra(Intent.EXTRA_TEXT);
        NewMailParameters params = intent.getParcelableExtra(EXTRA_NEW_MAIL_PARAMS);
        // When a header is given, it overrides subject and body according to the action, which is
        // compared with string resources.
        if (params != null && params.getHeaderInfo() != null) {
            MailViewFragment.HeaderInfo<?> header = params.getHeaderInfo();
            String original = header.getSubject() == null ? "" : header.getSubject();
            if (getString(R.string.action_reply).equals(intent.getAction())) {
                to = header.getFrom();
                subject = getString(R.string.reply_subject, original);
                // Reply all copies every To and Cc address of the original except the account's
                // own.
                if (intent.getBooleanExtra(EXTRA_REPLY_ALL, false)) {
                    cc = othersThan(header.getAccountName(), join(header.getTo(), header.getCc()));
                }
            } else if (getString(R.string.action_forward).equals(intent.getAction())) {
                subject = getString(R.string.forward_subject, original);
                loadForwardedAttachments(header);
            } else {
                // Any other action keeps the original subject unchanged.
                subject = original;
            }
            // The params body replaces any EXTRA_TEXT; a null body becomes empty.
            body = params.getBody() == null ? "" : params.getBody();
        }
        ((EditText) findViewById(R.id.write_to)).setText(to);
        ((EditText) findViewById(R.id.write_cc)).setText(cc);
        ((EditText) findViewById(R.id.write_subject)).setText(subject);
        ((EditText) findViewById(R.id.write_body)).setText(body);
    }

    /**
     * A forwarded message takes its attachments and money transfers along; each can be removed.
     */
    private void loadForwardedAttachments(final MailViewFragment.HeaderInfo<?> header) {
        // Stored before the read completes, so later uploads can name the message the files come
        // from.
        forwardedMessageId = header.getMailMessageId();
        getDataManager().submitRequest(new SelectMailContent(this, new SelectMailContent.Params(header.getMailMessageId(),
                header.getAccountName())), new CommandCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCommandComplete(MailCommand command) {
                AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response =
                        (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) command.getResult();
                // After a late or failed read the list stays empty, and send then goes out with no
                // attachments.
                if (isFinishing() || response == null || response.isFailed() || response.getItem() == null) {
                    return;
                }
                // Files come first, then the money items converted for display.
                attachments.addAll(response.getItem().getAttachList(Attach.Disposition.ATTACHMENT));
                attachments.addAll(MoneyToViewModelConverter.convert(response.getItem().getAttachMoney()));
                final RecyclerView list = (RecyclerView) findViewById(R.id.write_attachments);
                list.setLayoutManager(new LinearLayoutManager(WriteActivity.this));
                list.setAdapter(new ComposeAttachmentsAdapter(WriteActivity.this, attachments, header.getAccountName(),
                        new AttachmentsAdapter.AttachRemoveListener() {
                            @Override
                            public void onRemove(int position) {
                                // Removing an item from the shared list also keeps it out of what
                                // send will upload.
                                attachments.remove(position);
                                list.getAdapter().notifyItemRemoved(position);
                            }
                        }));
            }
        });
    }

    /**
     * The message goes to the send service, which sends it and tells its state on the main screen,
     * and the screen closes. The attachments it forwards are uploaded first, one after another,
     * their progress shown; Cancel (or Back) stops the send and the screen stays.
     */
    private void send() {
        // The account is the login of the current profile; each field is read as it stands at the
        // moment Send is pressed.
        final Intent message = new Intent(this, SendMessageService.class).setAction(SendMessageService.ACTION_SEND_MAIL)
                .putExtra("account", getDataManager().getMailboxContext().getProfile().getLogin())
                .putExtra("to", text(R.id.write_to)).putExtra("cc", text(R.id.write_cc))
                .putExtra("subject", text(R.id.write_subject)).putExtra("body", text(R.id.write_body));
        List<Attach> files = new ArrayList<>();
        int size = 0;
        // Only Attach items are uploaded, so money items count neither in the upload nor in the
        // total. Two files of 300 and 700 bytes give a progress maximum of 1000.
        for (MoneyItem item : attachments) {
            if (item instanceof Attach) {
                files.add((Attach) item);
                size += ((Attach) item).getFileSizeInBytes();
            }
        }
        // With nothing to upload, the service starts at once and the screen closes.
        if (files.isEmpty()) {
            startService(message);
            finish();
            return;
        }
        FileSendingProgressDialog progress = new FileSendingProgressDialog(this, getString(R.string.write_uploading),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button closes the dialog, and the uploads stop with it.
                    }
                });
        progress.setMax(size);
        progress.show();
        // The upload chain starts with an empty id list.
        upload(files, new ArrayList<String>(), progress, message);
    }

    private void upload(final List<Attach> files, final List<String> uploads, final FileSendingProgressDialog progress,
                        final Intent message) {
        // The number of ids collected so far is the index of the next file. With files [a, b], ids
        // [] uploads a and [idA] uploads b; [idA, idB] ends the chain and sets attaches to
        // idA,idB.
        if (uploads.size() == files.size()) {
            progress.dismiss();
            startService(message.putExtra("attaches", TextUtils.join(",", uploads)));
            finish();
            return;
        }
        final Attach file = files.get(uploads.size());
        getDataManager().submitRequest(new UploadAttachCommand(this, message.getStringExtra("account"), forwardedMessageId, file),
                new CommandCallback() {
                    @Override
                    public void onCommandComplete(MailCommand command) {
                        // Once the dialog has been dismissed, by Cancel, Back or an error, the
                        // result is dropped, and the chain ends there.
                        if (!progress.isShowing() || isFinishing()) {
                            return;
                        }
                        // A failed upload stops the chain with a toast and the screen stays open;
                        // a new Send starts over from the first file with an empty id list.
                        if (!CommandStatusHelper.statusOK(command.getResult())) {
                            progress.dismiss();
                            Toast.makeText(WriteActivity.this, R.string.sending_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        uploads.add((String) ((CommandStatus<?>) command.getResult()).getData());
                        // Progress grows by the finished file's bytes and reaches the maximum
                        // after the last one.
                        progress.setProgress(progress.getProgress() + (int) file.getFileSizeInBytes());
                        upload(files, uploads, progress, message);
                    }
                });
    }

    /**
     * Reads a field's current text by its view id.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * The addresses of the list, but the account's own: reply all does not write to oneself.
     */
    private static String othersThan(String account, String addresses) {
        List<String> others = new ArrayList<>();
        for (String address : addresses.split(",")) {
            String trimmed = address.trim();
            if (!trimmed.isEmpty() && (account == null || !trimmed.toLowerCase().contains(account.toLowerCase()))) {
                others.add(trimmed);
            }
        }
        return TextUtils.join(", ", others);
    }

    private static String join(String first, String second) {
        // Empty or null parts are skipped with no stray comma: ("", "c@d") gives c@d, (null, null)
        // gives an empty string, and ("a", "b") gives "a, b".
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + ", " + second;
    }
}
