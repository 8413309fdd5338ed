/*
 * Maps one row of the ads_statistic table through ORMLite: an action name and the URL to call for
 * it, tied to an advertising provider. The setters fill a new row before it is saved.
 */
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
    @DatabaseField(columnName = "action")
    private String mAction;
    @DatabaseField(columnName = "url")
    private String mUrl;
    /**
     * Only the provider's id is stored in the provider_id column.
     */
    @DatabaseField(columnName = "provider_id", foreign = true)
    private AdsProvider mProvider;

    public AdsStatistic() {
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setProvider(AdsProvider provider) {
        mProvider = provider;
    }
}
