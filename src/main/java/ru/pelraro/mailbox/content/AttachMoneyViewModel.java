package ru.pelraro.mailbox.content;

import ru.pelraro.fragments.adapter.AttachItem;

/**
 * A money transfer as the attachment list shows it.
 */
public class AttachMoneyViewModel implements AttachItem, MailAttacheMoney {

    private final String id;
    private final String amount;
    private final String currency;
    private final String state;

    public AttachMoneyViewModel(String id, String amount, String currency, String state) {
        this.id = id;
        this.amount = amount;
        this.currency = currency;
        this.state = state;
    }

    /**
     * The transaction id.
     */
    public String getId() {
        return id;
    }

    /**
     * "250 RUB", with the state when it is not pending.
     */
    public String getLabel() {
        return amount + " " + currency + ("pending".equals(state) ? "" : " (" + state + ")");
    }
}
