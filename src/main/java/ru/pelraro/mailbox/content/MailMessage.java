/*
 * Stored message header, unique per server id and account, and also Parcelable, so it can travel
 * in Intents and Bundles. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. getId and getMailMessageId both give the server id, so a header can
 * be matched against the ids an EditorFactory edits.
 */
package ru.pelraro.mailbox.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A message header: one row of a messages list.
 */
@DatabaseTable(tableName = "mail_message")
public class MailMessage implements MailItem<String>, Parcelable {

    /**
     * Public, so that queries can name the same columns that the annotations below map.
     */
    public static final String COL_ID = "id";
    public static final String COL_ACCOUNT = "account";
    public static final String COL_FOLDER = "folder_id";
    public static final String COL_FROM = "from";
    public static final String COL_THREAD = "thread_id";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    /**
     * With uniqueCombo on id and account, one server id may be stored once per account.
     */
    @DatabaseField(columnName = COL_ID, uniqueCombo = true)
    private String mId;
    @DatabaseField(columnName = COL_ACCOUNT, uniqueCombo = true)
    private String mAccountName;
    /**
     * Indexed column for lookups by folder.
     */
    @DatabaseField(columnName = COL_FOLDER, index = true)
    private long mFolderId;
    @DatabaseField(columnName = "meta_data")
    private String mMetaData;
    @DatabaseField(columnName = "unread")
    private boolean mUnread;
    /**
     * Defaults to NORMAL, so a header built without a priority still parcels, since writeToParcel
     * calls name() on it.
     */
    @DatabaseField(columnName = "priority")
    private MailPriority mPriority = MailPriority.NORMAL;
    @DatabaseField(columnName = "replied")
    private boolean mReplied;
    @DatabaseField(columnName = "forwarded")
    private boolean mForwarded;
    @DatabaseField(columnName = "has_attaches")
    private boolean mHasAttaches;
    @DatabaseField(columnName = COL_FROM)
    private String mFrom;
    @DatabaseField(columnName = "to")
    private String mTo;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "flagged")
    private boolean mFlagged;
    @DatabaseField(columnName = "date")
    private Date mDate;
    @DatabaseField(columnName = "snippet")
    private String mSnippet;
    @DatabaseField(columnName = "transaction_category")
    private MailItemTransactionCategory mTransactionCategory;
    @DatabaseField(columnName = COL_THREAD)
    private String mMailThreadId;
    @DatabaseField(columnName = "send_date")
    private long mSendDate;

    public MailMessage() {
    }

    private MailMessage(Parcel in) {
        // readValue pairs with writeValue, which also carries a null row id for a header not yet
        // stored.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mId = in.readString();
        mAccountName = in.readString();
        mFolderId = in.readLong();
        mMetaData = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero value read means true.
        mUnread = in.readInt() != 0;
        // The priority travels as its constant name and is rebuilt by valueOf, for example NORMAL
        // becomes "NORMAL" and back.
        mPriority = MailPriority.valueOf(in.readString());
        mReplied = in.readInt() != 0;
        mForwarded = in.readInt() != 0;
        mHasAttaches = in.readInt() != 0;
        mFrom = in.readString();
        mTo = in.readString();
        mSubject = in.readString();
        mFlagged = in.readInt() != 0;
        // The Date, and the category below, go through Java serialization, which also carries
        // null.
        mDate = (Date) in.readSerializable();
        mSnippet = in.readString();
        mTransactionCategory = (MailItemTransactionCategory) in.readSerializable();
        mMailThreadId = in.readString();
        mSendDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes here must match the reads in the parcel constructor one for one, so a new
        // field has to be added at the same place in both.
        dest.writeValue(mGeneratedId);
        dest.writeString(mId);
        dest.writeString(mAccountName);
        dest.writeLong(mFolderId);
        dest.writeString(mMetaData);
        dest.writeInt(mUnread ? 1 : 0);
        dest.writeString(mPriority.name());
        dest.writeInt(mReplied ? 1 : 0);
        dest.writeInt(mForwarded ? 1 : 0);
        dest.writeInt(mHasAttaches ? 1 : 0);
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mSubject);
        dest.writeInt(mFlagged ? 1 : 0);
        dest.writeSerializable(mDate);
        dest.writeString(mSnippet);
        dest.writeSerializable(mTransactionCategory);
        dest.writeString(mMailThreadId);
        dest.writeLong(mSendDate);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable: headers are rebuilt from parcels through this field, and newArray
     * gives typed arrays of them.
     */
    public static final Creator<MailMessage> CREATOR = new Creator<MailMessage>() {
        @Override
        public MailMessage createFromParcel(Parcel source) {
            return new MailMessage(source);
        }

        @Override
        public MailMessage[] newArray(int size) {
            return new MailMessage[size];
        }
    };

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getMailMessageId() {
        // Same value as getId; this is the id an editor matches headers against.
        return mId;
    }

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public void setMetaData(String metaData) {
        mMetaData = metaData;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    public void setReplied(boolean replied) {
        mReplied = replied;
    }

    public void setForwarded(boolean forwarded) {
        mForwarded = forwarded;
    }

    public boolean hasAttach() {
        return mHasAttaches;
    }

    public void setHasAttaches(boolean hasAttaches) {
        mHasAttaches = hasAttaches;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
    }

    /**
     * The server folder id, comparable with the MailBoxFolder constants, for example INBOX (0) or
     * SENT (500000).
     */
    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    /**
     * Null unless the stored row or the parcel gave one.
     */
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public String getMailThreadId() {
        return mMailThreadId;
    }

    public void setMailThreadId(String mailThreadId) {
        mMailThreadId = mailThreadId;
    }

    /**
     * 0 when no send date was stored; the value is a plain long, unlike the Date of getDate.
     */
    public long getSendDate() {
        return mSendDate;
    }
}
