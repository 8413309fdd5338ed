/*
 * Maps the recent_mailbox_search table for ORMLite; its only column is a generated key.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recent search query.
 */
@DatabaseTable(tableName = "recent_mailbox_search")
public class RecentMailboxSearch {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    /**
     * ORMLite creates rows through this no-argument constructor.
     */
    public RecentMailboxSearch() {
    }
}
