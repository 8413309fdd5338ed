/*
 * Keeps the presenter view in a transient field, so a deserialized event has none until onAttach
 * supplies it, and onDetach clears it. getFragmentOrThrow fails with AccessibilityException while
 * detached, and onEventComplete takes the event out of the presenter's handler.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.BaseAccessEvent;

/**
 * An access event of a presenter view (V); it holds the view only while attached and leaves the
 * presenter's events when complete.
 */
public abstract class BasePresenterEvent<C extends PresenterView.Callbacks, P, V extends PresenterView<C, P>>
        extends BaseAccessEvent<V> {

    private static final long serialVersionUID = 1L;

    private transient V view;

    protected BasePresenterEvent(V view) {
        this.view = view;
    }

    protected V getFragment() {
        return view;
    }

    protected V getFragmentOrThrow() throws AccessibilityException {
        if (view == null) {
            throw new AccessibilityException("The view of " + this + " is detached");
        }
        return view;
    }

    protected void onEventComplete() {
        // Nothing is removed while detached, or when the presenter is not an AccessEventHandler.
        if (view != null && view.getPresenter() instanceof AccessEventHandler) {
            ((AccessEventHandler) view.getPresenter()).removeDetachable(this);
        }
    }

    @Override
    public void onAttach(V view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        view = null;
    }
}
