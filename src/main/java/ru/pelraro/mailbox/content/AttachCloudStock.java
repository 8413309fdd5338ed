/*
 * Maps an attachment from the cloud stock to the attach_cloud_stock table and reports its name,
 * type and size through AttachInformation. The class has no setters, so its values come from the
 * rows ORMLite reads.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file attached from the shared cloud stock.
 */
@DatabaseTable(tableName = "attach_cloud_stock")
public class AttachCloudStock implements AttachInformation {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "content_type")
    private String mContentType;
    @DatabaseField(columnName = "size")
    private long mSize;
    /**
     * Transient: left out of Java serialization, but still stored in the indexed message_content
     * column.
     */
    @DatabaseField(columnName = "message_content", foreign = true, index = true)
    private transient MailMessageContent mMessageContent;

    public AttachCloudStock() {
    }

    @Override
    public String getFullName() {
        return mName;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public long getFileSizeInBytes() {
        return mSize;
    }
}
