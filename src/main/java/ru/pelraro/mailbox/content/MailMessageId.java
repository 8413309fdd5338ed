/*
 * Lets callers ask an implementing object for its mail message id.
 */
package ru.pelraro.mailbox.content;

public interface MailMessageId {

    String getMailMessageId();
}
