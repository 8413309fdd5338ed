package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A server mail filter (rule) of an account.
 */
@DatabaseTable(tableName = "filter")
public class Filter {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public Filter() {
    }
}
