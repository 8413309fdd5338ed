package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One advertising network slot of a banner or interstitial.
 */
@DatabaseTable(tableName = "ads_provider")
public class AdsProvider {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AdsProvider() {
    }
}
