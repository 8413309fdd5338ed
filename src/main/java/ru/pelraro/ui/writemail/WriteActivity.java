package ru.pelraro.ui.writemail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.MailViewFragment;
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
                    cc = join(header.getTo(), header.getCc());
                }
            } else if (getString(R.string.action_forward).equals(intent.getAction())) {
                subject = getString(R.string.forward_subject, original);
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

    private static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + ", " + second;
    }
}
