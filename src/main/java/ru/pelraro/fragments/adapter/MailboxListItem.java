package ru.pelraro.fragments.adapter;

/**
 * A row of the mailbox drawer besides the folders, for example an account.
 */
public interface MailboxListItem {
}
