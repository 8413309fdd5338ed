/*
 * Holds one queued outgoing message or draft as an ORMLite row in send_message_params, keyed by a
 * generated id. A sender fills every field through the full constructor, ORMLite rebuilds rows
 * through the empty one, and after that the values can only be read.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The stored parameters of a message waiting to be sent (or of a draft waiting to be saved) by the
 * send service.
 */
@DatabaseTable(tableName = "send_message_params")
public class SendMessagePersistParamsImpl {
    /**
     * Column name for queries that select the queued rows of one account.
     */
    public static final String COL_ACCOUNT = "account";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = COL_ACCOUNT)
    private String mAccount;
    @DatabaseField(columnName = "to_address")
    private String mTo;
    @DatabaseField(columnName = "cc_address")
    private String mCc;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "body")
    private String mBody;
    /**
     * Stored as one string; getAttaches describes its format.
     */
    @DatabaseField(columnName = "attaches")
    private String mAttaches;
    /**
     * True when the row is a draft to be saved rather than a message to be sent.
     */
    @DatabaseField(columnName = "draft")
    private boolean mDraft;

    /**
     * ORMLite creates instances through this constructor and then sets the fields from the row.
     */
    public SendMessagePersistParamsImpl() {
    }

    public SendMessagePersistParamsImpl(String account, String to, String cc, String subject, String body, String attaches,
                                        boolean draft) {
        mAccount = account;
        mTo = to;
        mCc = cc;
        mSubject = subject;
        mBody = body;
        mAttaches = attaches;
        mDraft = draft;
    }

    /**
     * Unboxes the generated key, so calling this before ORMLite has stored the row and assigned an
     * id throws a NullPointerException.
     */
    public int getId() {
        return mGeneratedId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getTo() {
        return mTo;
    }

    public String getCc() {
        return mCc;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getBody() {
        return mBody;
    }

    /**
     * The ids of the attachments uploaded for the message, comma-separated.
     */
    public String getAttaches() {
        return mAttaches;
    }

    public boolean isDraft() {
        return mDraft;
    }
}
