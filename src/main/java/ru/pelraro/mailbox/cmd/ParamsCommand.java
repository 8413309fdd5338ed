package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;

/**
 * A command with params P and result R. execute runs onExecute on the executor that
 * selectCodeExecutor picks and returns at once.
 */
public abstract class ParamsCommand<P, R> {

    private final P params;
    private volatile R result;

    public ParamsCommand(P params) {
        this.params = params;
    }

    @NonNull
    protected abstract CommandExecutor selectCodeExecutor(ExecutorSelector selector);

    protected abstract R onExecute(ExecutorSelector selector);

    public Command<R> execute(final ExecutorSelector selector) {
        CommandFuture<R> command = new CommandFuture<>(new Callable<R>() {
            @Override
            public R call() {
                result = onExecute(selector);
                return result;
            }
        });
        selectCodeExecutor(selector).execute(command);
        return command;
    }

    public P getParams() {
        return params;
    }

    /**
     * The value onExecute returned; null until the command has run.
     */
    public R getResult() {
        return result;
    }
}
