/*
 * Row type of the imap_domain_match_info table, whose only mapped column is the generated _id;
 * ORMLite builds rows through the empty constructor.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Which IMAP server serves a mail domain.
 */
@DatabaseTable(tableName = "imap_domain_match_info")
public class ImapDomainMatchInfo {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public ImapDomainMatchInfo() {
    }
}
