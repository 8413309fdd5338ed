/*
 * An ORMLite table, ads_mail_category, holding only a database-generated id; ORMLite builds rows
 * through the empty constructor.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Advertising targeting by mail category.
 */
@DatabaseTable(tableName = "ads_mail_category")
public class AdsMailCategoryEntity {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AdsMailCategoryEntity() {
    }
}
