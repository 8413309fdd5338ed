package ru.pelraro.mailbox.content;

/**
 * A money transfer attached to a message, as an item of its attachment list.
 */
public interface MailAttacheMoney {
}
