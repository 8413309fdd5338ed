/*
 * Lets commands work with a CommandContext: the ExecutorSelector hooks of ParamsCommand cast the
 * selector and pass it to the CommandContext hooks, so a MailCommand must be executed with a
 * CommandContext or the cast fails.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

/**
 * A command whose hooks get the CommandContext it runs in.
 */
public abstract class MailCommand<P, R> extends ParamsCommand<P, R> {

    public MailCommand(P params) {
        super(params);
    }

    @NonNull
    protected abstract CommandExecutor selectCodeExecutor(CommandContext context);

    protected abstract R onExecute(CommandContext context);

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selectCodeExecutor((CommandContext) selector);
    }

    @Override
    protected R onExecute(ExecutorSelector selector) {
        return onExecute((CommandContext) selector);
    }
}
