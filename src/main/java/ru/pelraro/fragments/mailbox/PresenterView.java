package ru.pelraro.fragments.mailbox;

/**
 * A view that hands its requests to a presenter (P) and its results to callbacks (C).
 */
public interface PresenterView<C extends PresenterView.Callbacks, P> {

    C getCallbacks();

    P getPresenter();

    interface Callbacks {
    }
}
