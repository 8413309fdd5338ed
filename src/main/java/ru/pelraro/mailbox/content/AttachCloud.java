/*
 * Maps a cloud-hosted attachment to the attach_cloud table: name, content type, size in bytes and
 * download link, tied to its message content. It serves the attachment list through the
 * AttachInformation getters, like Attach and AttachLink.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file attached from the sender's cloud storage.
 */
@DatabaseTable(tableName = "attach_cloud")
public class AttachCloud implements AttachInformation {

    /**
     * Versions the Java serialized form that AttachInformation requires.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "content_type")
    private String mContentType;
    /**
     * Size in bytes, as getFileSizeInBytes returns it.
     */
    @DatabaseField(columnName = "size")
    private long mSize;
    @DatabaseField(columnName = "download_link")
    private String mDownloadLink;
    /**
     * Transient keeps the parent content out of Java serialization, yet ORMLite stores its id in
     * the indexed message_content column, so rows can be looked up by message.
     */
    @DatabaseField(columnName = "message_content", foreign = true, index = true)
    private transient MailMessageContent mMessageContent;

    public AttachCloud() {
    }

    @Override
    public String getFullName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    @Override
    public long getFileSizeInBytes() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }
}
