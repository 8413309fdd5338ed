/*
 * Runs a wrapped command on the group executor and blocks until it finishes. It returns that
 * command's own result or, if waiting fails, a CANCELLED or ERROR status instead.
 */
package ru.pelraro.mailbox.cmd.server;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * Runs another command and takes its result as its own.
 */
public class CommandWrapper extends MailCommand<MailCommand<?, ?>, Object> {

    public CommandWrapper(MailCommand<?, ?> command) {
        super(command);
    }

    public MailCommand getWrappedCommand() {
        return getParams();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @Override
    protected Object onExecute(CommandContext context) {
        try {
            // get() blocks this executor thread until the wrapped command completes.
            return getWrappedCommand().execute(context).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so code up the
            // stack still sees it.
            Thread.currentThread().interrupt();
            return new CommandStatus.CANCELLED<>(e);
        } catch (ExecutionException e) {
            return new CommandStatus.ERROR<>(e.getCause());
        }
    }
}
