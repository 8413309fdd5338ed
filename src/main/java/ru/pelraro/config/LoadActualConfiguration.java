/*
 * Loads the configuration from the server by running a ServerConfigurationCommand inside this
 * command and unwrapping its data. It runs on the command group executor and returns null when the
 * server status is not OK or the inner command fails.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.ServerConfigurationCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@SuppressWarnings("WeakerAccess")
@LogConfig(logTag = "LoadActualConfiguration", logLevel = Level.D)
public class LoadActualConfiguration extends MailCommand {
    private final Context context;

    private static final Log log = Log.getLog(LoadActualConfiguration.class);

    public LoadActualConfiguration(Context context) {
        // Takes no params; the server command is built from the context alone.
        super(null);
        this.context = context;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getCommandGroupExecutor();
    }

    @Override
    @Nullable
    protected Object onExecute(CommandContext commandContext) {
        return loadFromServer(commandContext);
    }

    @Nullable
    protected Configuration loadFromServer(CommandContext commandContext) {
        try {
            // Waits for the inner command on this command's thread, so the status is read only
            // after that command finishes.
            Object status = new ServerConfigurationCommand(context).execute(commandContext).get();
            if (CommandStatusHelper.statusOK(status)) {
                // Only an OK status is unwrapped, and its data is cast to Configuration. Any other
                // status falls through to null.
                return (Configuration) ((CommandStatus.OK) status).getData();
            }
        } catch (InterruptedException | ExecutionException e) {
            log.e("Unable to load configuration from server", e);
        }
        return null;
    }
}
