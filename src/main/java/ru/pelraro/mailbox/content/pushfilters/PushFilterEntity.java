/*
 * One stored push filter row: the server's id, its type, the group it belongs to and a name, under
 * a key the database generates.
 */
package ru.pelraro.mailbox.content.pushfilters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One push filter, for example a folder whose new mail is pushed, within its group.
 */
@DatabaseTable(tableName = "push_filter_item")
public class PushFilterEntity implements PushFilter {

    /**
     * The local key, set by the database on insert; it is separate from the server's id kept in
     * mId.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "id")
    private long mId;
    @DatabaseField(columnName = "type")
    private Type mType;
    /**
     * As a foreign field, the column stores the group's generated id, not the group's own fields.
     */
    @DatabaseField(columnName = "group", foreign = true)
    private PushGroupFilterEntity mGroup;
    @DatabaseField(columnName = "name")
    private String mName;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads back.
     */
    public PushFilterEntity() {
    }

    public PushFilterEntity(long id, Type type, PushGroupFilterEntity group, String name) {
        mId = id;
        mType = type;
        mGroup = group;
        mName = name;
    }
}
