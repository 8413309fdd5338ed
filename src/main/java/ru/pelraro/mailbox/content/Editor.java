package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MarkOperation;

/**
 * Changes messages on the server and on the device; the complete listener is told when done.
 */
public interface Editor {

    Editor withCompleteListener(CommandCallback listener);

    Editor withAccessCallBack(AccessCallBackHolder holder);

    void mark(MarkOperation operation);

    void move(long folderId);

    /**
     * Deletes the messages for good.
     */
    void remove();

    void unsubscribe();
}
