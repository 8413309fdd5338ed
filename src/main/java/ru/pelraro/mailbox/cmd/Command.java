package ru.pelraro.mailbox.cmd;

import java.io.Serializable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * The pending outcome of an executed command.
 */
public interface Command<T> extends Future<T> {

    /**
     * The callback gets the outcome once the command has ended, or at once if it already has,
     * always through the given context (see ObserveContexts).
     */
    void observe(Executor context, Callback<? super T> callback);

    interface Callback<T> extends Serializable {

        void onDone(T result);

        void onError(Exception e);

        void onCancelled();
    }
}
