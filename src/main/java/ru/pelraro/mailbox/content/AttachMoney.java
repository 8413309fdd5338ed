/*
 * Maps a money transfer attached to a message to the mails_money_attachments table: transaction
 * id, phone, card type, expiry, transaction state, currency, amount and direction. Unlike the file
 * attachments, it is neither an AttachInformation nor Serializable, and it is not an AttachItem
 * itself; the attachment list shows AttachMoneyViewModel objects.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A money transfer attached to a message.
 */
@DatabaseTable(tableName = "mails_money_attachments")
public class AttachMoney {

    /**
     * ORMLite stores this enum by the constant's name by default, so renaming a constant breaks
     * the reading of saved rows.
     */
    public enum State {
        SENT, RECEIVED
    }

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "transaction_id")
    private String mTransactionId;
    @DatabaseField(columnName = "phone")
    private String mPhone;
    @DatabaseField(columnName = "card_type")
    private String mCardType;
    @DatabaseField(columnName = "expires")
    private long mExpires;
    /**
     * A free-form string, kept apart from the typed state field below.
     */
    @DatabaseField(columnName = "transaction_state")
    private String mTransactionState;
    @DatabaseField(columnName = "currency")
    private String mCurrency;
    /**
     * Kept as text, so no number type rounds or reformats the amount.
     */
    @DatabaseField(columnName = "amount")
    private String mAmount;
    @DatabaseField(columnName = "state")
    private State mState;
    /**
     * Not transient, unlike the content link in the file attachment classes; this class is not
     * Serializable, so nothing needs to be excluded.
     */
    @DatabaseField(columnName = "message_content", foreign = true, index = true)
    private MailMessageContent mMessageContent;

    public AttachMoney() {
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    public void setExpires(long expires) {
        mExpires = expires;
    }

    public String getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(String transactionState) {
        mTransactionState = transactionState;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }
}
