package ru.pelraro.mailbox.arbiter;

/**
 * Told once something it waits for is done.
 */
public interface DoneObserver<T> {

    void onDone(T result);
}
