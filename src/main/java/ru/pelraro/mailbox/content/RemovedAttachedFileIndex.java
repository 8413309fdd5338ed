package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attachment removed from a message being composed.
 */
@DatabaseTable(tableName = "removed_attached_file_index")
public class RemovedAttachedFileIndex {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public RemovedAttachedFileIndex() {
    }
}
