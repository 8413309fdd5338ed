package ru.pelraro.mailbox.content;

/**
 * An item of a messages list: a message, or a thread in thread mode.
 */
public interface MailItem<ID extends Comparable<ID>> extends MailMessageId {

    ID getId();
}
