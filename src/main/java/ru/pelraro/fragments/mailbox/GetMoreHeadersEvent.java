package ru.pelraro.fragments.mailbox;

import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.mailbox.content.MailItem;

/**
 * The side of a list that more headers are loaded for (see CheckMoreEvent).
 */
public final class GetMoreHeadersEvent {

    private GetMoreHeadersEvent() {
    }

    public interface GetMoreHeadersReceiver<T extends MailItem<?>> extends UpdateHeadersEvent.UpdateReceiver<T>, HeadersEvent.HeadersReceiver<T> {

        EndlessAdapter getEndlessAdapter();
    }
}
