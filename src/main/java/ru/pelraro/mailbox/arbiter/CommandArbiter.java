/*
 * Lends out CommandExecutors. A named single-thread executor is created on the first request for
 * its name and kept in the map, so commands given to one name run one at a time in submission
 * order. The group executor's cached pool runs any number of tasks at once. None of these
 * executors is shut down here, and all their threads are daemons.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ru.pelraro.Locator;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;

/**
 * The application's command runner, created by MailApplication. It owns the worker threads: one
 * thread for each executor name, and a pool for command groups and the commands they wait on.
 */
public class CommandArbiter implements CommandContext {

    private final Map<String, CommandExecutor> singleCommandExecutors = new HashMap<>();
    /**
     * A cached pool starts a new thread whenever a task finds no idle one, so a group that waits
     * in this pool on its own commands does not take the thread those commands need.
     */
    private final CommandExecutor commandGroupExecutor =
            new CommandExecutor(Executors.newCachedThreadPool(threadsNamed("COMMAND_GROUP")));

    public static CommandArbiter from(Context context) {
        return Locator.from(context).locate(CommandArbiter.class);
    }

    public static CommandArbiter getInstance(Context context) {
        return from(context);
    }

    @Override
    public synchronized CommandExecutor getSingleCommandExecutor(String name) {
        CommandExecutor executor = singleCommandExecutors.get(name);
        if (executor == null) {
            executor = new CommandExecutor(Executors.newSingleThreadExecutor(threadsNamed(name)));
            singleCommandExecutors.put(name, executor);
        }
        return executor;
    }

    @Override
    public CommandExecutor getCommandGroupExecutor() {
        return commandGroupExecutor;
    }

    private static ThreadFactory threadsNamed(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable code) {
                Thread thread = new Thread(code, name);
                // Daemon threads do not keep the process's virtual machine from exiting.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
