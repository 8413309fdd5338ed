/*
 * Stored folder row keyed by the pair of server id and account name, with message and thread
 * counts, a parent link and an access type. The static predicates tell a folder's role by
 * comparing its id with the fixed system ids, so they work on any MailBoxFolderEntry, stored or
 * not; isOutbox and isVirtual take a bare id instead. Setters fill the row from server data, and
 * the MailBoxFolderEntry getters feed the folders list.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A folder of an account. Its id is the server's folder id, unique within the account; the
 * system folders have the fixed ids below.
 */
@DatabaseTable(tableName = "folder")
public class MailBoxFolder implements MailBoxFolderEntry {

    /**
     * Inbox is id 0, which is also the value of mId in a new folder, so a folder whose id was
     * never set counts as the inbox to isIncoming.
     */
    public static final long INBOX = 0L;
    public static final long SPAM = 950L;
    public static final long SENT = 500000L;
    public static final long DRAFTS = 500001L;
    public static final long TRASH = 500002L;
    public static final long SOCIALS = 500003L;
    public static final long DISCOUNTS = 500004L;
    public static final long MAILINGS = 500005L;
    public static final long ALL_MAIL = 500009L;
    /**
     * The three virtual ids, checked together by isVirtual; ALL_MAIL and OUTBOX are not among
     * them.
     */
    public static final long VIRTUAL_UNREAD = 500011L;
    public static final long VIRTUAL_FLAGGED = 500012L;
    public static final long VIRTUAL_WITH_ATTACHMENTS = 500013L;
    public static final long OUTBOX = 500014L;

    public static final String COL_ID = "id";
    public static final String COL_ACCOUNT = "account";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    /**
     * With uniqueCombo on both columns, the same folder id may occur once per account, not once
     * overall.
     */
    @DatabaseField(columnName = COL_ID, uniqueCombo = true)
    private long mId;
    @DatabaseField(columnName = COL_ACCOUNT, uniqueCombo = true)
    private String mAccountName;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "unread_count")
    private int mUnreadCount;
    @DatabaseField(columnName = "messages_count")
    private int mMessagesCount;
    @DatabaseField(columnName = "unread_threads_count")
    private int mUnreadThreadsCount;
    @DatabaseField(columnName = "threads_count")
    private int mThreadsCount;
    /**
     * -1 means no parent: hasParent is true for any value of 0 or more, so a parent id of INBOX
     * (0) counts as a parent.
     */
    @DatabaseField(columnName = "parent_id")
    private long mParentId = -1L;
    @DatabaseField(columnName = "is_sub_folder")
    private boolean mSubFolder;
    @DatabaseField(columnName = "access_type")
    private int mAccessType;

    public MailBoxFolder() {
    }

    public static boolean isIncoming(MailBoxFolderEntry entry) {
        // getId returns a Long, which is unboxed here and compared with the constant by value.
        return entry.getId() == INBOX;
    }

    public static boolean isDraft(MailBoxFolderEntry entry) {
        return entry.getId() == DRAFTS;
    }

    public static boolean isSent(MailBoxFolderEntry entry) {
        return entry.getId() == SENT;
    }

    public static boolean isSpam(MailBoxFolderEntry entry) {
        return entry.getId() == SPAM;
    }

    public static boolean isTrash(MailBoxFolderEntry entry) {
        return entry.getId() == TRASH;
    }

    public static boolean isAllMail(MailBoxFolderEntry entry) {
        return entry.getId() == ALL_MAIL;
    }

    public static boolean isVirtualFlagged(MailBoxFolderEntry entry) {
        return entry.getId() == VIRTUAL_FLAGGED;
    }

    public static boolean isVirtualUnread(MailBoxFolderEntry entry) {
        return entry.getId() == VIRTUAL_UNREAD;
    }

    public static boolean isVirtualWithAttachments(MailBoxFolderEntry entry) {
        return entry.getId() == VIRTUAL_WITH_ATTACHMENTS;
    }

    public static boolean isDiscounts(MailBoxFolderEntry entry) {
        return entry.getId() == DISCOUNTS;
    }

    public static boolean isMailings(MailBoxFolderEntry entry) {
        return entry.getId() == MAILINGS;
    }

    public static boolean isSocials(MailBoxFolderEntry entry) {
        return entry.getId() == SOCIALS;
    }

    public static boolean isOutbox(long folderId) {
        return folderId == OUTBOX;
    }

    public static boolean isVirtual(long folderId) {
        // Example: isVirtual(500012L) is true, and isVirtual(ALL_MAIL) is false.
        return folderId == VIRTUAL_UNREAD || folderId == VIRTUAL_FLAGGED || folderId == VIRTUAL_WITH_ATTACHMENTS;
    }

    @Override
    public Long getId() {
        // Autoboxes the primitive id, so the result is never null for this class.
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getName(Context context) {
        // The context is not used: the stored name is returned as it is.
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    @Override
    public int getUnreadMessagesCount() {
        // The per-message unread count, not the thread count; the thread counts have setters only.
        return mUnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    @Override
    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public void setUnreadThreadsCount(int unreadThreadsCount) {
        mUnreadThreadsCount = unreadThreadsCount;
    }

    public void setThreadsCount(int threadsCount) {
        mThreadsCount = threadsCount;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    @Override
    public boolean hasParent() {
        return mParentId >= 0;
    }

    public boolean isSubFolder() {
        return mSubFolder;
    }

    public void setSubFolder(boolean subFolder) {
        mSubFolder = subFolder;
    }

    public void setAccessType(int accessType) {
        mAccessType = accessType;
    }

    @Override
    public boolean isAccessRestricted() {
        // Any non-zero access type counts as restricted; only 0 is open.
        return mAccessType != 0;
    }
}
