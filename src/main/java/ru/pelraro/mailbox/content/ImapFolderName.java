package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The local name of an IMAP folder.
 */
@DatabaseTable(tableName = "imap_folder_name")
public class ImapFolderName {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public ImapFolderName() {
    }
}
