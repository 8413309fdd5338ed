/*
 * Stores a new-mail push as an ORMLite row in new_mail_push, and as a Parcelable it can be passed
 * between components. Both forms carry the same eleven fields. The parcel constructor reads them
 * in exactly the order writeToParcel writes them, so any field added or moved must change in both
 * places at once.
 */
package ru.pelraro.util.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;

/**
 * A new-mail push: the header of the message it announces.
 */
@DatabaseTable(tableName = "new_mail_push")
public class NewMailPush implements Parcelable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "message_id")
    private String mMessageId;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "sender")
    private String mSender;
    @DatabaseField(columnName = "timestamp")
    private long mTimestamp;
    @DatabaseField(columnName = "mail_category")
    private MailItemTransactionCategory mMailCategory;
    @DatabaseField(columnName = "has_attachments")
    private boolean mHasAttachments;
    @DatabaseField(columnName = "folder_id")
    private long mFolderId;
    @DatabaseField(columnName = "profile_id")
    private String mProfileId;
    @DatabaseField(columnName = "thread_id")
    private String mThreadId;
    @DatabaseField(columnName = "thread_has_multiple_messages")
    private boolean mThreadHasMultipleMessages;

    /**
     * ORMLite needs this no-argument constructor to create rows read from the table.
     */
    public NewMailPush() {
    }

    private NewMailPush(Parcel in) {
        // readValue restores null as well as a number, matching writeValue for an id not yet
        // assigned.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mMessageId = in.readString();
        mSubject = in.readString();
        mSender = in.readString();
        mTimestamp = in.readLong();
        // The category is read as Serializable, which every enum is, and may be null.
        mMailCategory = (MailItemTransactionCategory) in.readSerializable();
        // Booleans travel as ints: 1 for true, 0 for false, and any nonzero value reads as true.
        mHasAttachments = in.readInt() != 0;
        mFolderId = in.readLong();
        mProfileId = in.readString();
        mThreadId = in.readString();
        mThreadHasMultipleMessages = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeValue(mGeneratedId);
        dest.writeString(mMessageId);
        dest.writeString(mSubject);
        dest.writeString(mSender);
        dest.writeLong(mTimestamp);
        dest.writeSerializable(mMailCategory);
        dest.writeInt(mHasAttachments ? 1 : 0);
        dest.writeLong(mFolderId);
        dest.writeString(mProfileId);
        dest.writeString(mThreadId);
        dest.writeInt(mThreadHasMultipleMessages ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0, because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static field named CREATOR to rebuild pushes from a parcel.
     */
    public static final Creator<NewMailPush> CREATOR = new Creator<NewMailPush>() {
        @Override
        public NewMailPush createFromParcel(Parcel source) {
            return new NewMailPush(source);
        }

        @Override
        public NewMailPush[] newArray(int size) {
            // The array comes back with null entries, for the caller to fill.
            return new NewMailPush[size];
        }
    };

    public String getMessageId() {
        return mMessageId;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getSender() {
        return mSender;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mMailCategory;
    }

    public boolean hasAttachments() {
        return mHasAttachments;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public boolean isThreadHasMultipleMessages() {
        return mThreadHasMultipleMessages;
    }
}
