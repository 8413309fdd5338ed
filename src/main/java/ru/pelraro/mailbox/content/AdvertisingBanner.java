package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An advertising banner with its providers.
 */
@DatabaseTable(tableName = "advertising_banner")
public class AdvertisingBanner {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AdvertisingBanner() {
    }
}
