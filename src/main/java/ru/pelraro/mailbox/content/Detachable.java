package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * Work that outlives the screen it reports to: onDetach drops the screen, onAttach hands it the
 * new one.
 */
public interface Detachable<T> extends Serializable {

    void onAttach(T target);

    void onDetach();
}
