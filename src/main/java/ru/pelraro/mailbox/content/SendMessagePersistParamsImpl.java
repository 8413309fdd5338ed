package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The stored parameters of a message waiting to be sent (or of a draft waiting to be saved) by the
 * send service.
 */
@DatabaseTable(tableName = "send_message_params")
public class SendMessagePersistParamsImpl {
    public static final String COL_ACCOUNT = "account";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = COL_ACCOUNT)
    private String mAccount;
    @DatabaseField(columnName = "to_address")
    private String mTo;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "body")
    private String mBody;
    @DatabaseField(columnName = "draft")
    private boolean mDraft;

    public SendMessagePersistParamsImpl() {
    }

    public SendMessagePersistParamsImpl(String account, String to, String subject, String body, boolean draft) {
        mAccount = account;
        mTo = to;
        mSubject = subject;
        mBody = body;
        mDraft = draft;
    }

    public int getId() {
        return mGeneratedId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getTo() {
        return mTo;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getBody() {
        return mBody;
    }

    public boolean isDraft() {
        return mDraft;
    }
}
