package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A server mail filter (rule) of an account: the mail that meets one of its conditions is moved to
 * its folder.
 */
@DatabaseTable(tableName = "filter")
public class Filter {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    private String mId;
    private long mFolderId;
    private List<FilterCondition> mConditions = new ArrayList<>();

    public Filter() {
    }

    /**
     * The server's id of the filter; null for a filter not yet saved.
     */
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public List<FilterCondition> getConditions() {
        return mConditions;
    }
}
