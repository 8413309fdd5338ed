/*
 * Maps each stored money transfer to a view model with its transaction id, amount, currency and
 * state, keeping the input order.
 */
package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns stored money transfers into the attachment list's items.
 */
public class MoneyToViewModelConverter {

    /**
     * money must not be null, because the loop would throw; an empty collection gives an empty
     * list.
     */
    public static List<AttachMoneyViewModel> convert(Collection<AttachMoney> money) {
        List<AttachMoneyViewModel> models = new ArrayList<>();
        for (AttachMoney item : money) {
            models.add(new AttachMoneyViewModel(item.getTransactionId(), item.getAmount(), item.getCurrency(),
                    item.getTransactionState()));
        }
        return models;
    }
}
