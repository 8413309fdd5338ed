/*
 * Receives the mailbox list items each time they are updated.
 */
package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.fragments.adapter.MailboxListItem;

public interface ItemsListener {
    void onItemsUpdated(List<MailboxListItem> items);
}
