/*
 * Holds one stored message's headers, HTML body and flags as an ORMLite row, and passes the same
 * scalar fields between components as a Parcelable. The private Parcel constructor and
 * writeToParcel must keep one field order, because a parcel carries no field names. The five eager
 * foreign collections are null on any instance that was built by hand or unparceled, so each
 * attachment getter goes through listOf and returns an empty collection in that case.
 * getAttachList filters the attaches by disposition into a fresh list on every call, and
 * hasInlineAttaches is built on it.
 */
package ru.pelraro.mailbox.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.mailbox.newmail.MessageSource;

/**
 * The full body of a message with its attachments. The attachment collections are filled when the
 * content is read from the database; a parcel carries the header fields only.
 */
@DatabaseTable(tableName = "mail_message_content")
public class MailMessageContent implements Parcelable, MessageSource {

    /**
     * The DKIM check result; the field stays null until setDkim is called or a row supplies it.
     */
    public enum Dkim {
        PASS, FAIL, NEUTRAL
    }

    public static final String COL_ID = "id";
    public static final String COL_ACCOUNT = "account";

    /**
     * Key that ORMLite assigns on insert; it is null until the row is stored, and the parcel keeps
     * that null.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    /**
     * Together with the account column this forms a uniqueCombo, so one message id can be stored
     * once per account but under several accounts.
     */
    @DatabaseField(columnName = COL_ID, uniqueCombo = true)
    private String mId;
    @DatabaseField(columnName = COL_ACCOUNT, uniqueCombo = true)
    private String mAccountName;
    @DatabaseField(columnName = "from")
    private String mFrom;
    @DatabaseField(columnName = "from_full")
    private String mFromFull;
    @DatabaseField(columnName = "to")
    private String mTo;
    @DatabaseField(columnName = "cc")
    private String mCc;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "millis")
    private long mMillis;
    @DatabaseField(columnName = "send_date")
    private long mSendDate;
    @DatabaseField(columnName = "formatted_body_html")
    private String mFormattedBodyHtml;
    @DatabaseField(columnName = "has_images")
    private boolean mHasImages;
    /**
     * A stored number set through setAttachCount, not counted from the loaded collections, so it
     * can differ from their sizes.
     */
    @DatabaseField(columnName = "attach_count")
    private int mAttachCount;
    @DatabaseField(columnName = "attach_link_group_id")
    private String mAttachLinkGroupId;
    @DatabaseField(columnName = "can_unsubscribe")
    private boolean mCanUnsubscribe;
    @DatabaseField(columnName = "dkim")
    private Dkim mDkim;
    @DatabaseField(columnName = "meta")
    private String mMeta;
    @DatabaseField(columnName = "recipients_count")
    private int mRecipientsCount;
    @DatabaseField(columnName = "smart_reply")
    private boolean mSmartReply;
    /**
     * Eager, so ORMLite loads these child rows along with the content row when it is queried.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Attach> mAttaches;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachLink> mAttachLinks;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachCloud> mAttachmentsCloud;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachCloudStock> mAttachmentsCloudStock;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AttachMoney> mAttachMoney;

    public MailMessageContent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * place in both, or every later field is read from the wrong bytes. Booleans come back from
     * the 0/1 ints written for them.
     */
    private MailMessageContent(Parcel in) {
        // readValue restores a null id as null, which a plain readInt could not do.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mId = in.readString();
        mAccountName = in.readString();
        mFrom = in.readString();
        mFromFull = in.readString();
        mTo = in.readString();
        mCc = in.readString();
        mSubject = in.readString();
        mMillis = in.readLong();
        mSendDate = in.readLong();
        mFormattedBodyHtml = in.readString();
        mHasImages = in.readInt() != 0;
        mAttachCount = in.readInt();
        mAttachLinkGroupId = in.readString();
        mCanUnsubscribe = in.readInt() != 0;
        // A null Dkim survives the round trip, since writeSerializable writes a null marker that
        // readSerializable turns back into null.
        mDkim = (Dkim) in.readSerializable();
        mMeta = in.readString();
        mRecipientsCount = in.readInt();
        mSmartReply = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so an unsaved content whose id is still null
        // can be parcelled.
        dest.writeValue(mGeneratedId);
        dest.writeString(mId);
        dest.writeString(mAccountName);
        dest.writeString(mFrom);
        dest.writeString(mFromFull);
        dest.writeString(mTo);
        dest.writeString(mCc);
        dest.writeString(mSubject);
        dest.writeLong(mMillis);
        dest.writeLong(mSendDate);
        dest.writeString(mFormattedBodyHtml);
        dest.writeInt(mHasImages ? 1 : 0);
        dest.writeInt(mAttachCount);
        dest.writeString(mAttachLinkGroupId);
        dest.writeInt(mCanUnsubscribe ? 1 : 0);
        dest.writeSerializable(mDkim);
        dest.writeString(mMeta);
        dest.writeInt(mRecipientsCount);
        dest.writeInt(mSmartReply ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static field; Android looks it up by name to rebuild instances and
     * arrays.
     */
    public static final Creator<MailMessageContent> CREATOR = new Creator<MailMessageContent>() {
        @Override
        public MailMessageContent createFromParcel(Parcel source) {
            return new MailMessageContent(source);
        }

        @Override
        public MailMessageContent[] newArray(int size) {
            return new MailMessageContent[size];
        }
    };

    /**
     * Returns the given collection itself, not a copy, or an immutable empty list when it is null,
     * as after unparceling.
     */
    private static <T> Collection<T> listOf(Collection<T> items) {
        return items == null ? Collections.<T>emptyList() : items;
    }

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public String getId() {
        return mId;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getFromFull() {
        return mFromFull;
    }

    public String getTo() {
        return mTo;
    }

    public String getCC() {
        return mCc;
    }

    public String getSubject() {
        return mSubject;
    }

    public long getMillis() {
        return mMillis;
    }

    public long getSendDate() {
        return mSendDate;
    }

    public String getFormattedBodyHtml() {
        return mFormattedBodyHtml;
    }

    public boolean hasImages() {
        return mHasImages;
    }

    /**
     * Builds the filtered list only to test it; true when at least one attach has the INLINE
     * disposition.
     */
    public boolean hasInlineAttaches() {
        return !getAttachList(Attach.Disposition.INLINE).isEmpty();
    }

    public int getAttachCount() {
        return mAttachCount;
    }

    /**
     * Matches dispositions by identity, so a null argument selects the attaches whose disposition
     * is null. The result is a new list in the collection's order, and changing it leaves the
     * stored collection as it was.
     */
    public Collection<Attach> getAttachList(Attach.Disposition disposition) {
        List<Attach> result = new ArrayList<Attach>();
        for (Attach attach : listOf(mAttaches)) {
            if (attach.getDisposition() == disposition) {
                result.add(attach);
            }
        }
        return result;
    }

    /**
     * Unlike getAttachList, this getter and the three below return the collection itself unless it
     * is null.
     */
    public Collection<AttachLink> getAttachLinksList() {
        return listOf(mAttachLinks);
    }

    public Collection<AttachCloud> getAttachmentsCloud() {
        return listOf(mAttachmentsCloud);
    }

    public Collection<AttachCloudStock> getAttachmentsCloudStock() {
        return listOf(mAttachmentsCloudStock);
    }

    public Collection<AttachMoney> getAttachMoney() {
        return listOf(mAttachMoney);
    }

    public String getAttachLinkGroupId() {
        return mAttachLinkGroupId;
    }

    public boolean getCanUnsubscribe() {
        return mCanUnsubscribe;
    }

    public Dkim getDkim() {
        return mDkim;
    }

    public String getMeta() {
        return mMeta;
    }

    public int getRecipientsCount() {
        return mRecipientsCount;
    }

    public boolean isSmartReply() {
        return mSmartReply;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setFromFull(String fromFull) {
        mFromFull = fromFull;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public void setCC(String cc) {
        mCc = cc;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setMillis(long millis) {
        mMillis = millis;
    }

    public void setSendDate(long sendDate) {
        mSendDate = sendDate;
    }

    public void setFormattedBodyHtml(String formattedBodyHtml) {
        mFormattedBodyHtml = formattedBodyHtml;
    }

    public void setHasImages(boolean hasImages) {
        mHasImages = hasImages;
    }

    public void setAttachCount(int attachCount) {
        mAttachCount = attachCount;
    }

    public void setAttachLinkGroupId(String attachLinkGroupId) {
        mAttachLinkGroupId = attachLinkGroupId;
    }

    public void setCanUnsubscribe(boolean canUnsubscribe) {
        mCanUnsubscribe = canUnsubscribe;
    }

    public void setDkim(Dkim dkim) {
        mDkim = dkim;
    }

    public void setMeta(String meta) {
        mMeta = meta;
    }

    public void setRecipientsCount(int recipientsCount) {
        mRecipientsCount = recipientsCount;
    }

    public void setSmartReply(boolean smartReply) {
        mSmartReply = smartReply;
    }
}
