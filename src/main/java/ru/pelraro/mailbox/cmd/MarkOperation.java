package ru.pelraro.mailbox.cmd;

/**
 * A change of a message's read or flagged state.
 */
public enum MarkOperation {
    UNREAD_SET,
    UNREAD_UNSET,
    FLAG_SET,
    FLAG_UNSET
}
