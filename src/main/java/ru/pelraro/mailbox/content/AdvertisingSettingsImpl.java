package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where banners are placed among the messages.
 */
@DatabaseTable(tableName = "advertising_settings")
public class AdvertisingSettingsImpl {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AdvertisingSettingsImpl() {
    }
}
