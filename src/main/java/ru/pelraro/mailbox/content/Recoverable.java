package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * Whether a pending detachable is saved with its screen's state and restored with it; True: it is.
 */
public interface Recoverable extends Serializable {

    boolean isRecoverable();

    class True implements Recoverable {
        @Override
        public boolean isRecoverable() {
            return true;
        }
    }
}
