package ru.pelraro.mailbox.content;

/**
 * Where the app shows advertising.
 */
public interface Advertising {

    enum Location {
        MAILLIST, MESSAGE, MSG_BODY, MESSAGEBELOW
    }
}
