package ru.pelraro.mailbox.content;

/**
 * A thread row (several messages) of a messages list in thread mode.
 */
public interface MailThreadItem<ID extends Comparable<ID>> extends MailItem<ID> {
}
