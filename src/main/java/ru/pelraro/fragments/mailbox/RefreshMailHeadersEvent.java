/*
 * Loads a page of mail headers for one container and hands the finished command to the fragment's
 * receiver. access starts a refresh load with this event as complete listener. onComplete then
 * delivers the command, updates the list and may replace this event with a polling retry. The
 * position and limit fields travel unchanged into that retry, so a retried refresh covers the same
 * range.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.fragments.mailbox.RefreshMailHeadersEvent.RefreshHeadersReceiver;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RefreshMailHeadersEvent", logLevel = Level.V)
public class RefreshMailHeadersEvent<T extends MailItem<?>, ID extends Serializable> extends OrdinaryHeadersEvent<T, ID, RefreshHeadersReceiver<T>> {

    private final RequestInitiator requestInitiator;
    /**
     * Number of headers asked for in one load; also added to mPosition to give the end of the
     * range.
     */
    private final int mLimit;
    /**
     * Start offset of the requested range. It is not sent with the load itself, only used when the
     * result is applied.
     */
    private final int mPosition;

    private static final long serialVersionUID = 8115214941493548206L;

    private static final Log logger = Log.getLog(RefreshMailHeadersEvent.class);

    protected RefreshMailHeadersEvent(HeadersEventFragment<RefreshHeadersReceiver<T>> fragment,
                                      EntityManagerFactory<T, ID> factory,
                                      int position,
                                      ID containerId,
                                      RequestInitiator initiator,
                                      int limit) {
        super(fragment, factory, containerId);
        this.requestInitiator = initiator;
        this.mLimit = limit;
        this.mPosition = position;
    }

    RequestInitiator getRequestInitiator() {
        return requestInitiator;
    }

    /**
     * Builds the command from the factory and data manager for the container id.
     * withoutFolderResolveCheck gets 0L. The callback holder and this event as complete listener
     * are attached before load, so the result comes back through onComplete.
     */
    @Override
    public void access(AccessCallBackHolder callbackHolder) throws AccessibilityException {
        logger.d("access, getFactory() = " + getFactory());
        getFactory().create(getDataManager()).refresh(getContainerId()).withAccessCallBack(callbackHolder).withCompleteListener(this)
                .withoutFolderResolveCheck(0L).requestInitiator(getRequestInitiator()).limit(mLimit).load();
    }

    /**
     * Order matters: the receiver gets the raw command first, then updateOnAsyncComplete runs with
     * mPosition + mLimit as the end offset, for example position 40 and limit 20 give 60. Only
     * after both does the retry check run.
     */
    @Override
    public void onComplete(HeadersEventFragment<RefreshHeadersReceiver<T>> fragment, final MailCommand mailCommand) {
        logger.d("onComplete, getFactory() = " + getFactory());
        fragment.getReceiver().deliverResult(mailCommand);
        updateOnAsyncComplete(mailCommand, fragment.getReceiver(), mPosition + mLimit);
        retryOnImapNotReady(fragment, mailCommand);
    }

    /**
     * Only an IMAP_ACTIVATION_NOT_READY result of an event that is not itself polling triggers a
     * retry. The work is handed to a polling event with the same factory, container, initiator,
     * position and limit, and only then is this event completed. Any other result, and a polling
     * event that has run out of retries, leaves completion to the rest of the flow.
     */
    private void retryOnImapNotReady(HeadersEventFragment<RefreshHeadersReceiver<T>> fragment, MailCommand mailCommand) {
        Object result = getResult(mailCommand);
        // Excluding PollingRefreshMailHeadersEvent keeps a polling retry from spawning yet another
        // polling event for the same result.
        if (result instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY && !(this instanceof PollingRefreshMailHeadersEvent)) {
            // The polling constructor takes container and initiator before position and limit,
            // unlike this class's constructor.
            PollingRefreshMailHeadersEvent<T, ID> retryEvent = new PollingRefreshMailHeadersEvent<>(
                    fragment, getFactory(), getContainerId(), getRequestInitiator(), mPosition, mLimit);
            fragment.attachEvent(retryEvent, new SingleDetach.True());
            fragment.runEvent(retryEvent);
            onEventComplete();
        }
    }

    /**
     * Counts as cancelled when there is no receiver or the receiver says it was cancelled.
     */
    @Override
    public boolean onCancelled() {
        RefreshHeadersReceiver receiver = getReceiver();
        return receiver == null || receiver.isCancelled();
    }

    public interface RefreshHeadersReceiver<T extends MailItem<?>> extends HeadersEvent.HeadersReceiver<T>, UpdateHeadersEvent.UpdateReceiver<T> {

        void deliverResult(MailCommand command);

        boolean isCancelled();
    }
}
