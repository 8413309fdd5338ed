/*
 * Maps the mail_thread table for ORMLite; its only column is a generated key.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A conversation thread.
 */
@DatabaseTable(tableName = "mail_thread")
public class MailThread {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    /**
     * ORMLite creates rows through this no-argument constructor.
     */
    public MailThread() {
    }
}
