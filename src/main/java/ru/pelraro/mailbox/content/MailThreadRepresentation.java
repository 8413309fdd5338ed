/*
 * Maps the mail_thread_representation table for ORMLite; its only column is a generated key.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A thread as shown in a folder.
 */
@DatabaseTable(tableName = "mail_thread_representation")
public class MailThreadRepresentation {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    /**
     * ORMLite creates rows through this no-argument constructor.
     */
    public MailThreadRepresentation() {
    }
}
