/*
 * Shows stored headers without contacting the server: access loads up to count headers of the
 * container from the cache, hands them to the fragment's receiver, then completes the event.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;
import java.util.List;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Shows the stored headers of the container (the first count of them, all for 0).
 */
public class UpdateHeadersEvent<T extends MailItem<?>, ID extends Serializable>
        extends OrdinaryHeadersEvent<T, ID, UpdateHeadersEvent.UpdateHeadersReceiver<T>> {

    private static final long serialVersionUID = 1L;

    private final int mCount;

    public UpdateHeadersEvent(HeadersEventFragment<UpdateHeadersReceiver<T>> fragment, EntityManagerFactory<T, ID> factory,
                              ID relationId, int count) {
        super(fragment, factory, relationId);
        mCount = count;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // Loaded even when no fragment is attached; if the load throws AccessibilityException, the
        // event is not completed here.
        List<T> headers = getFactory().create(getDataManagerOrThrow()).getFromCache(getContainerId()).limit(mCount).load();
        UpdateHeadersReceiver<T> receiver = getReceiver();
        if (receiver != null) {
            receiver.onHeadersUpdated(headers);
        }
        onEventComplete();
    }

    /**
     * Also the cast target in OrdinaryHeadersEvent.updateOnAsyncComplete, which reports the total
     * count as well.
     */
    public interface UpdateReceiver<T> {

        void onHeadersUpdated(List<T> headers);

        void onItemCountChanged(long totalCount);
    }

    public interface UpdateHeadersReceiver<T extends MailItem<?>> extends UpdateReceiver<T>, HeadersEvent.HeadersReceiver<T> {
    }
}
