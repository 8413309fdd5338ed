/*
 * Maps a file sent as a cloud link to the attach_link table: file id, static file, name, content
 * type, size, due date and download link, tied to its message content. It feeds the attachment
 * list through the AttachInformation getters, and the setters fill a new row before it is saved.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A large file sent as a link to the cloud, available until its due date.
 */
@DatabaseTable(tableName = "attach_link")
public class AttachLink implements AttachInformation {

    /**
     * Versions the serialized form that AttachInformation requires.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "file_id")
    private String mFileId;
    @DatabaseField(columnName = "static_file")
    private String mStaticFile;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "content_type")
    private String mContentType;
    /**
     * Size in bytes, as getFileSizeInBytes returns it.
     */
    @DatabaseField(columnName = "size")
    private long mSize;
    /**
     * Kept as the text it was set with; nothing in this class parses or checks it.
     */
    @DatabaseField(columnName = "due_date")
    private String mDueDate;
    @DatabaseField(columnName = "download_link")
    private String mDownloadLink;
    /**
     * Transient: dropped from Java serialization, so a deserialized link has no content; ORMLite
     * still stores it in the indexed message_content column.
     */
    @DatabaseField(columnName = "message_content", foreign = true, index = true)
    private transient MailMessageContent mMessageContent;

    public AttachLink() {
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setStaticFile(String staticFile) {
        mStaticFile = staticFile;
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

    public String getDueDate() {
        return mDueDate;
    }

    public void setDueDate(String dueDate) {
        mDueDate = dueDate;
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
