/*
 * Maps a group of push filters to the push_filter_group table through ORMLite; each row holds only
 * a database-generated id.
 */
package ru.pelraro.mailbox.content.pushfilters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A group of push filters.
 */
@DatabaseTable(tableName = "push_filter_group")
public class PushGroupFilterEntity {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    /**
     * ORMLite builds each entity read from the table through this no-argument constructor.
     */
    public PushGroupFilterEntity() {
    }
}
