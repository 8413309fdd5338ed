/*
 * Requests suggested replies for one message and passes them to the fragment. access submits a
 * SmartReplyRequest built from the data manager's mailbox context and the stored message id, with
 * this event as listener. onComplete forwards the list to the fragment's SmartReplyListener only
 * when the result is an OK status with a non-empty list.
 */
package ru.pelraro.fragments.mailbox;

import java.util.List;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.SmartReplyRequest;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

class SmartReplyEvent<T extends AccessibleFragment & SmartReplyEvent.SmartReplyListener> extends FragmentAccessEvent<T> {

    private static final long serialVersionUID = 4174572970421544716L;
    private final String mMessageId;

    protected SmartReplyEvent(T fragment, String messageId) {
        super(fragment);
        mMessageId = messageId;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        CommonDataManager dataManager = getDataManagerOrThrow();
        dataManager.submitRequest(new SmartReplyRequest(
                        getAppContextOrThrow(),
                        new SmartReplyRequest.Params(dataManager.getMailboxContext(), mMessageId)),
                this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(T fragment, MailCommand command) {
        // The parent's completion handling runs before the result is inspected.
        super.onComplete(fragment, command);
        Object result = command.getResult();
        if (result instanceof CommandStatus.OK) {
            // The OK status data is cast unchecked to a list of strings; error statuses and empty
            // lists leave the fragment without a call.
            List<String> replies = (List<String>) ((CommandStatus.OK) result).getData();
            if (!replies.isEmpty()) {
                fragment.onSmartReplies(replies);
            }
        }
    }

    public interface SmartReplyListener {
        void onSmartReplies(List<String> replies);
    }
}
