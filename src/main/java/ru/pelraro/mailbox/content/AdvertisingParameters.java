/*
 * Maps the advertising_parameters table through ORMLite; as declared, a row holds only the _id
 * that the database generates when it is inserted.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The targeting parameters of advertising requests.
 */
@DatabaseTable(tableName = "advertising_parameters")
public class AdvertisingParameters {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AdvertisingParameters() {
    }
}
