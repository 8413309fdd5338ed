/*
 * A CommandFuture that holds a fixed value from the moment it is constructed.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;

/**
 * A command that already has its result.
 */
public class ResolvedCommand<T> extends CommandFuture<T> {

    public ResolvedCommand(final T value) {
        super(new Callable<T>() {
            @Override
            public T call() {
                return value;
            }
        });
        // Running the callable in the constructor completes the future at once, with no executor
        // involved.
        run();
    }
}
