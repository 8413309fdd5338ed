package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A condition of a mail filter.
 */
@DatabaseTable(tableName = "filter_condition")
public class FilterCondition {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public FilterCondition() {
    }
}
