package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;

/**
 * An executor that commands select to run their code on.
 */
public class CommandExecutor {

    private final Executor executor;

    public CommandExecutor(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable code) {
        executor.execute(code);
    }
}
