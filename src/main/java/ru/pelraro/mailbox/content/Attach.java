/*
 * Maps one message attachment to the attach table: server part and file ids, name, size, content
 * type, Content-ID, account, download link and local prefetch path. Through AttachInformation,
 * lists read the name, type and size with getFullName, getContentType and getFileSizeInBytes. Each
 * row points at its MailMessageContent through an indexed column. AttachmentHelper joins that
 * content's id with the part id and the name to build the prefetch file path.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file attached to a message. A part with a Content-ID is shown inline in the body.
 */
@DatabaseTable(tableName = "attach")
public class Attach implements AttachInformation {

    /**
     * AttachInformation is Serializable, and this fixed version identifies the serialized form;
     * changing it makes copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;

    public enum Disposition {
        ATTACHMENT, INLINE
    }

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "part_id")
    private String mPartId;
    @DatabaseField(columnName = "file_id")
    private String mFileId;
    @DatabaseField(columnName = "name")
    private String mName;
    /**
     * Size in bytes; it stays 0 until setAttachBodyLength runs, and getFileSizeInBytes returns it
     * unchanged.
     */
    @DatabaseField(columnName = "body_length")
    private long mBodyLength;
    @DatabaseField(columnName = "content_type")
    private String mContentType;
    @DatabaseField(columnName = "show_thumbnails")
    private boolean mShowThumbnails;
    @DatabaseField(columnName = "cid")
    private String mCid;
    /**
     * Transient leaves the parent content out of Java serialization, while ORMLite still stores
     * its id. A deserialized attachment therefore returns null from getMessageContent.
     */
    @DatabaseField(columnName = "message_content", foreign = true, index = true)
    private transient MailMessageContent mMessageContent;
    @DatabaseField(columnName = "account")
    private String mAccountName;
    @DatabaseField(columnName = "download_link")
    private String mDownloadLink;
    @DatabaseField(columnName = "prefetch_path")
    private String mPrefetchPath;

    public Attach() {
    }

    public String getPartId() {
        return mPartId;
    }

    public void setPartId(String partId) {
        mPartId = partId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setAttachName(String name) {
        mName = name;
    }

    @Override
    public String getFullName() {
        return mName;
    }

    public void setAttachBodyLength(long bodyLength) {
        mBodyLength = bodyLength;
    }

    @Override
    public long getFileSizeInBytes() {
        return mBodyLength;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setAttachContentType(String contentType) {
        mContentType = contentType;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        mShowThumbnails = showThumbnails;
    }

    public String getCid() {
        return mCid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    /**
     * There is no stored disposition column: any non-null cid gives INLINE, and a null cid gives
     * ATTACHMENT.
     */
    Disposition getDisposition() {
        return mCid == null ? Disposition.ATTACHMENT : Disposition.INLINE;
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    public void setPrefetchPath(String prefetchPath) {
        mPrefetchPath = prefetchPath;
    }
}
