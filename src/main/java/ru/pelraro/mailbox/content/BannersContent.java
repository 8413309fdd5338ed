package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The advertising banners of one location.
 */
@DatabaseTable(tableName = "banners_content")
public class BannersContent {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public BannersContent() {
    }
}
