package ru.pelraro.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

import java.io.Serializable;

/**
 * The texts that tell the outcome of an action on a number of mails.
 */
public class MailsUndoStringProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int count;

    public MailsUndoStringProvider(int count) {
        this.count = count;
    }

    public String getResultText(Context context, boolean done) {
        return context.getResources().getQuantityString(done ? R.plurals.mails_action_done : R.plurals.mails_action_failed,
                count, count);
    }
}
