/*
 * Abstract base for adapters that show mail thread items. It passes context, mailbox listener and
 * list callbacks to MailItemsAdapter and adds nothing further.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import ru.pelraro.fragments.mailbox.MailListCallbacks;
import ru.pelraro.mailbox.MailboxListener;
import ru.pelraro.mailbox.content.MailThreadItem;

public abstract class MailThreadAdapter<V extends MailThreadItem<?>, T extends MailItemViewHolder> extends MailItemsAdapter<V, T> {

    public MailThreadAdapter(Context context, MailboxListener mailboxListener, MailListCallbacks callbacks) {
        super(context, mailboxListener, callbacks);
    }
}
