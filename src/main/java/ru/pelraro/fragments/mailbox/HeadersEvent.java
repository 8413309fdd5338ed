package ru.pelraro.fragments.mailbox;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.MailItem;

/**
 * The header events' side of a list.
 */
public final class HeadersEvent {

    private HeadersEvent() {
    }

    public interface HeadersReceiver<T extends MailItem<?>> {

        BaseMailMessagesAdapter<T, ?> getAdapter();

        /**
         * Loads the headers again from the server.
         */
        void reloadHeaders();

        void onCommandStart(MailCommand command);
    }
}
