package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;

/**
 * Runs access events and keeps them until they are complete.
 */
public interface AccessEventHandler {

    void handleAccessEvent(BaseAccessEvent event);

    void removeDetachable(Detachable detachable);
}
