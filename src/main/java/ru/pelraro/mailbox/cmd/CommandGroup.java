package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Runs its commands one after another, each on its own executor, and keeps their results by
 * command in the order they ran.
 */
public class CommandGroup extends MailCommand<Void, Map<MailCommand, Object>> {

    private final List<MailCommand> commands = new ArrayList<>();
    private final Map<MailCommand, Object> results = Collections.synchronizedMap(new LinkedHashMap<MailCommand, Object>());

    public CommandGroup() {
        super(null);
    }

    public void addCommand(MailCommand command) {
        commands.add(command);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getCommandGroupExecutor();
    }

    @Override
    protected Map<MailCommand, Object> onExecute(CommandContext context) {
        for (MailCommand command : commands) {
            Command<?> running = command.execute(context);
            try {
                results.put(command, running.get());
            } catch (InterruptedException e) {
                // The group was cancelled: the running command is cancelled with it.
                running.cancel(true);
                Thread.currentThread().interrupt();
                break;
            } catch (ExecutionException e) {
                throw new IllegalStateException(command + " failed", e.getCause());
            }
        }
        return results;
    }

    public Map<MailCommand, Object> getResults() {
        return results;
    }
}
