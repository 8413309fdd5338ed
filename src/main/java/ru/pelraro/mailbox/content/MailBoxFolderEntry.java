/*
 * Read-only view of a folder for list rows; MailBoxFolder implements it, and its role predicates
 * take it.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

/**
 * One row of the folders list.
 */
public interface MailBoxFolderEntry {

    Long getId();

    String getName();

    String getName(Context context);

    boolean hasParent();

    int getMessagesCount();

    int getUnreadMessagesCount();

    boolean isAccessRestricted();
}
