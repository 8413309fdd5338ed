/*
 * Row type of the imap_server_info table, whose only mapped column is the generated _id; ORMLite
 * builds rows through the empty constructor.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The settings of an IMAP server.
 */
@DatabaseTable(tableName = "imap_server_info")
public class ImapServerInfo {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public ImapServerInfo() {
    }
}
