/*
 * Asks the server for the next page of headers, starting after the offset plus the items the
 * receiver's adapter already holds, and hands the running command to the receiver. When the
 * command completes, the endless adapter's error and more-available flags are set from the result,
 * and the parent's update shows the headers up to the end of the requested page.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.mailbox.cmd.HeadersCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Loads from the server the page of headers after those the receiver shows (and the offset), then
 * shows them too; the endless adapter learns whether more are left or the load failed.
 */
public class CheckMoreEvent<T extends MailItem<?>, ID extends Serializable>
        extends OrdinaryHeadersEvent<T, ID, GetMoreHeadersEvent.GetMoreHeadersReceiver<T>> {

    private static final long serialVersionUID = 1L;

    private final int mOffset;
    /**
     * Set in access and read in onComplete, so access has to run first; it is not final because
     * the item count is only known then.
     */
    private int mPosition;

    public CheckMoreEvent(HeadersEventFragment<GetMoreHeadersEvent.GetMoreHeadersReceiver<T>> fragment,
                          EntityManagerFactory<T, ID> factory, ID relationId, int offset) {
        super(fragment, factory, relationId);
        mOffset = offset;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        GetMoreHeadersEvent.GetMoreHeadersReceiver<T> receiver = getFragmentOrThrow().getReceiver();
        // Example: offset 0 with 40 items shown asks for DEFAULT_ITEMS_PER_PAGE headers from
        // position 40.
        mPosition = mOffset + receiver.getAdapter().getItemCount();
        receiver.onCommandStart(getFactory().create(getDataManagerOrThrow()).refresh(getContainerId())
                .withAccessCallBack(holder).withCompleteListener(this)
                .offset(mPosition).limit(HeadersLoader.DEFAULT_ITEMS_PER_PAGE).load());
    }

    @Override
    public void onComplete(HeadersEventFragment<GetMoreHeadersEvent.GetMoreHeadersReceiver<T>> fragment, MailCommand command) {
        GetMoreHeadersEvent.GetMoreHeadersReceiver<T> receiver = fragment.getReceiver();
        Object result = getResult(command);
        EndlessAdapter endlessAdapter = receiver.getEndlessAdapter();
        // A failed status sets the error flag and leaves more-available as it was.
        endlessAdapter.setRefreshError(!CommandStatusHelper.statusOK(result));
        if (CommandStatusHelper.statusOK(result)) {
            HeadersCommand.Result page = (HeadersCommand.Result) ((CommandStatus<?>) result).getData();
            // Example: position 40, 20 headers back and a count of 100 gives 60 < 100, so more is
            // available; a count of 60 gives none.
            endlessAdapter.setMoreAvailable(mPosition + page.getHeaders().size() < page.getCount());
        }
        updateOnAsyncComplete(command, receiver, mPosition + HeadersLoader.DEFAULT_ITEMS_PER_PAGE);
    }
}
