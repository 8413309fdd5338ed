package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The stored parameters of a message waiting to be sent.
 */
@DatabaseTable(tableName = "send_message_params")
public class SendMessagePersistParamsImpl {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public SendMessagePersistParamsImpl() {
    }
}
