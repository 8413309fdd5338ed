/*
 * Each constant fills, or empties, the CARD slot of the container under a message when apply is
 * called with the sender text, the contact, a listener and the container. The listener builds the
 * card view and receives the button's click, so the enum only picks the name, address and texts.
 * UNSUBSCRIBE takes the name and address from the parsed From text, ADD_CONTACT takes them from
 * the contact, and DISABLED uses only the container.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.view.View;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.util.address.AddressParser;
import ru.pelraro.util.address.ViewHolderItem;

/**
 * The card under a message: an offer to unsubscribe from its mailing list, to add its sender to
 * the contacts, or none.
 */
public enum MailFooterState {
    DISABLED {
        @Override
        public void apply(Context context, String from, MetaContact metaContact, Listener listener,
                          SortedHeaderContainer<MailViewFragment.AdPlacement> container) {
            // Removing the CARD slot takes away a card that an earlier apply put there, so
            // switching to DISABLED leaves no old offer on screen.
            container.removeItem(MailViewFragment.AdPlacement.CARD);
        }
    },
    UNSUBSCRIBE {
        @Override
        public void apply(Context context, String from, MetaContact metaContact, final Listener listener,
                          SortedHeaderContainer<MailViewFragment.AdPlacement> container) {
            List<ViewHolderItem> senders = AddressParser.parse(from);
            // When the From text yields no address, the raw text serves as both name and address,
            // so the card still shows something. When it yields several addresses, only the first
            // is used.
            ViewHolderItem sender = senders.isEmpty() ? new ViewHolderItem(from, from) : senders.get(0);
            MailFooterView view = listener.createInfoView(new MailInfo(sender.getDisplayText(), sender.getEmail()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click carries no sender or message, so the listener must already
                            // know which message the card belongs to.
                            listener.onUnsubscribeClicked();
                        }
                    });
            view.setDescription(context.getString(R.string.mailview_footer_unsubscribe));
            view.setButtonText(context.getString(R.string.unsubscribe));
            container.addItem(view, MailViewFragment.AdPlacement.CARD);
        }
    },
    ADD_CONTACT {
        @Override
        public void apply(Context context, String from, MetaContact metaContact, final Listener listener,
                          SortedHeaderContainer<MailViewFragment.AdPlacement> container) {
            // metaContact is dereferenced here, so ADD_CONTACT needs a non-null contact; its name
            // and address fill the card.
            MailFooterView view = listener.createInfoView(new MailInfo(metaContact.getName(), metaContact.getAddress()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAddContactClicked();
                        }
                    });
            view.setDescription(context.getString(R.string.mailview_footer_add_contact));
            view.setButtonText(context.getString(R.string.add_contact));
            container.addItem(view, MailViewFragment.AdPlacement.CARD);
        }
    };

    /**
     * Shows the state's card in the container under the message, or takes it away.
     */
    public abstract void apply(Context context, String from, MetaContact metaContact, Listener listener,
                               SortedHeaderContainer<MailViewFragment.AdPlacement> container);

    public interface Listener {
        MailFooterView createInfoView(MailInfo mailInfo, View.OnClickListener listener);

        void onUnsubscribeClicked();

        void onAddContactClicked();
    }
}
