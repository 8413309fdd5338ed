/*
 * Builds the OAuth login command the sign-in strategies use, and runs a command to completion on
 * the calling thread, giving its outcome as a CommandStatus. CALLING_THREAD's executor runs each
 * task it is handed at once on the thread that hands it over.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import ru.pelraro.OAuthParams;
import ru.pelraro.auth.request.OAuthLoginCode;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;

/**
 * Makes the auth commands of the strategies and runs them on the calling thread (an
 * authenticator answers synchronously).
 */
class AuthRequestFactory {

    /**
     * One shared context whose single-command and group executors are the same inline executor, so
     * commands run through it stay on the caller's thread.
     */
    private static final CommandContext CALLING_THREAD = new CommandContext() {
        private final CommandExecutor executor = new CommandExecutor(new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                command.run();
            }
        });

        @Override
        public CommandExecutor getSingleCommandExecutor(String name) {
            return executor;
        }

        @Override
        public CommandExecutor getCommandGroupExecutor() {
            return executor;
        }
    };

    /**
     * The mail login with a provider's access token.
     */
    static MailCommand<?, ?> createAuthCommand(Context context, String login, String servicePassword,
                                               OAuthParams params, Bundle options) {
        // The options bundle is not read; the service password is passed as the command's last
        // argument.
        return new OAuthLoginCode(context, login, params, servicePassword);
    }

    /**
     * Runs the command to its end and gives its status.
     */
    static CommandStatus executeCommand(MailCommand<?, ?> command, Bundle extra) {
        // The extra bundle is not read.
        try {
            return (CommandStatus) command.execute(CALLING_THREAD).get();
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is set again here so
            // that callers still see the interruption; the outcome is reported as cancelled.
            Thread.currentThread().interrupt();
            return new CommandStatus.CANCELLED<>(e);
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so the ERROR status carries the command's own
            // exception.
            return new CommandStatus.ERROR<>(e.getCause());
        }
    }
}
