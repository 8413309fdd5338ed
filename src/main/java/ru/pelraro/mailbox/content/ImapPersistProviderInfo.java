/*
 * Row type of the imap_provider_info table, whose only mapped column is the generated _id; ORMLite
 * builds rows through the empty constructor.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A known IMAP mail provider.
 */
@DatabaseTable(tableName = "imap_provider_info")
public class ImapPersistProviderInfo {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public ImapPersistProviderInfo() {
    }
}
