package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A full-screen advertisement with its providers.
 */
@DatabaseTable(tableName = "interstitial")
public class Interstitial {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public Interstitial() {
    }
}
