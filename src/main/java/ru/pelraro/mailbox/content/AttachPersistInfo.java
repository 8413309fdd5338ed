/*
 * Maps the attach_persist_info table through ORMLite; as declared, each row holds only the _id
 * that the database generates on insert.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Bookkeeping of a downloaded attachment file.
 */
@DatabaseTable(tableName = "attach_persist_info")
public class AttachPersistInfo {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AttachPersistInfo() {
    }
}
