/*
 * Runs a wrapped sign-in network command from inside another command and turns the outcome into a
 * status. The status is the inner command's own status when it completes, CANCELLED when the
 * waiting thread is interrupted, and ERROR carrying the underlying cause when the inner command
 * fails.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;

/**
 * Runs its sign-in request and takes the request's status as its result.
 */
public abstract class AuthRequestBase<C extends AuthorizeRequestCommand> extends MailCommand<C, CommandStatus<?>>
        implements AuthRequest {

    protected AuthRequestBase(Context context, C command) {
        super(command);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Runs on the command context's group executor.
        return context.getCommandGroupExecutor();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        try {
            // Blocks until the inner command finishes, and its result is cast, so the inner
            // command must yield a CommandStatus.
            return (CommandStatus<?>) getParams().execute(context).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so callers further
            // up still see the interruption.
            Thread.currentThread().interrupt();
            return new CommandStatus.CANCELLED<>(e);
        } catch (ExecutionException e) {
            return new CommandStatus.ERROR<>(e.getCause());
        }
    }
}
