package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * Whether a detachable is dropped after its first detach; True: it is.
 */
public interface SingleDetach extends Serializable {

    class True implements SingleDetach {
    }
}
