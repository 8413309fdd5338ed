package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A condition of a mail filter: the value its field of a message (for example "from") contains.
 */
@DatabaseTable(tableName = "filter_condition")
public class FilterCondition {
    public static final String FIELD_FROM = "from";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    private String mField;
    private String mValue;

    public FilterCondition() {
    }

    public FilterCondition(String field, String value) {
        mField = field;
        mValue = value;
    }

    public String getField() {
        return mField;
    }

    public String getValue() {
        return mValue;
    }
}
