package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.SingleDetach;

/**
 * A fragment that runs the header events of its list and hands their results to its receiver R
 * (the event listener it gives out).
 */
public abstract class HeadersEventFragment<R> extends AbstractAccessFragment {

    public abstract HeadersEvent.HeadersReceiver getEventListener();

    @SuppressWarnings("unchecked")
    public R getReceiver() {
        return (R) getEventListener();
    }

    /**
     * Keeps the event until it is complete and runs it.
     */
    public void executeEvent(BaseAccessEvent event) {
        handleAccessEvent(event);
    }

    public void attachEvent(BaseAccessEvent event, SingleDetach detach) {
        addDetachableWithDetach(event, detach);
    }

    /**
     * Runs an event that is already kept (see attachEvent).
     */
    public void runEvent(BaseAccessEvent event) {
        createAccessor(getActivity()).access(event, event);
    }
}
