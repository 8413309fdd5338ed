package ru.pelraro.mailbox.content.pushfilters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A change of a push filter waiting to be sent to the server.
 */
@DatabaseTable(tableName = "push_filter_action")
public class PushFilterActionEntity {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public PushFilterActionEntity() {
    }
}
