package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.fragments.mailbox.MailListCallbacks;
import ru.pelraro.mailbox.MailboxListener;
import ru.pelraro.mailbox.content.MailItem;

/**
 * The rows of a mail list of the main screen, which tell the mailbox and the list about them.
 */
public abstract class MailItemsAdapter<V extends MailItem<?>, T extends MailItemViewHolder> extends BaseMailMessagesAdapter<V, T> {

    protected final MailboxListener mailboxListener;
    protected final MailListCallbacks callbacks;

    public MailItemsAdapter(Context context, MailboxListener mailboxListener, MailListCallbacks callbacks) {
        super(context);
        this.mailboxListener = mailboxListener;
        this.callbacks = callbacks;
    }
}
