/*
 * Maps the advertising_url table through ORMLite; as declared, each row holds only its
 * database-generated _id.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tracking address of an advertisement.
 */
@DatabaseTable(tableName = "advertising_url")
public class AdvertisingUrl {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AdvertisingUrl() {
    }
}
