package ru.pelraro.ui.writemail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.adapter.AccountsAdapter;
import ru.pelraro.fragments.adapter.ComposeAttachmentsAdapter;
import ru.pelraro.fragments.adapter.MoneyItem;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.BaseMailActivity;

/**
 * The write screen: a new mail, or one that replies to, forwards or redirects the message of its
 * NewMailParameters (by the intent's action), filled in from that message.
 */
public class WriteActivity extends BaseMailActivity {

    public static final String EXTRA_NEW_MAIL_PARAMS = "extra_new_mail_params";
    public static final String EXTRA_REPLY_ALL = "reply_all";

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
        if (savedInstanceState == null) {
            fill(getIntent());
        }
    }

    private void fill(Intent intent) {
        String[] addresses = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        String to = addresses != null ? TextUtils.join(", ", addresses)
                : Intent.ACTION_SENDTO.equals(intent.getAction()) && intent.getData() != null
                ? intent.getData().getSchemeSpecificPart() : "";
        String cc = "";
        String subject = "";
        String body = "";
        NewMailParameters params = intent.getParcelableExtra(EXTRA_NEW_MAIL_PARAMS);
        if (params != null && params.getHeaderInfo() != null) {
            MailViewFragment.HeaderInfo<?> header = params.getHeaderInfo();
            String original = header.getSubject() == null ? "" : header.getSubject();
            if (getString(R.string.action_reply).equals(intent.getAction())) {
                to = header.getFrom();
                subject = getString(R.string.reply_subject, original);
                if (intent.getBooleanExtra(EXTRA_REPLY_ALL, false)) {
                    cc = othersThan(header.getAccountName(), join(header.getTo(), header.getCc()));
                }
            } else if (getString(R.string.action_forward).equals(intent.getAction())) {
                subject = getString(R.string.forward_subject, original);
                loadForwardedAttachments(header);
            } else {
                subject = original;
            }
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
        getDataManager().submitRequest(new SelectMailContent(this, new SelectMailContent.Params(header.getMailMessageId(),
                header.getAccountName())), new CommandCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCommandComplete(MailCommand command) {
                AsyncDbHandler.CommonResponse<MailMessageContent, Integer> response =
                        (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) command.getResult();
                if (isFinishing() || response == null || response.isFailed() || response.getItem() == null) {
                    return;
                }
                final List<MoneyItem> attachments = new ArrayList<MoneyItem>(response.getItem().getAttachList(Attach.Disposition.ATTACHMENT));
                attachments.addAll(MoneyToViewModelConverter.convert(response.getItem().getAttachMoney()));
                final RecyclerView list = (RecyclerView) findViewById(R.id.write_attachments);
                list.setLayoutManager(new LinearLayoutManager(WriteActivity.this));
                list.setAdapter(new ComposeAttachmentsAdapter(WriteActivity.this, attachments, header.getAccountName(),
                        new AccountsAdapter.AttachRemoveListener() {
                            @Override
                            public void onRemove(int position) {
                                attachments.remove(position);
                                list.getAdapter().notifyItemRemoved(position);
                            }
                        }));
            }
        });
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
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + ", " + second;
    }
}
