package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tracking address to call on an advertising event.
 */
@DatabaseTable(tableName = "ads_statistic")
public class AdsStatistic {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public AdsStatistic() {
    }
}
