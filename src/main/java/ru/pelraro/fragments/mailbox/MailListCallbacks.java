package ru.pelraro.fragments.mailbox;

/**
 * The mail list a list adapter tells of its rows.
 */
public interface MailListCallbacks {
}
