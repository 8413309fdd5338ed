/*
 * Maps the ads_whitelist table through ORMLite; as declared, a row holds only the _id that the
 * database generates on insert.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sender whose messages show no advertising.
 */
@DatabaseTable(tableName = "ads_whitelist")
public class AdsWhitelistEntity {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AdsWhitelistEntity() {
    }
}
