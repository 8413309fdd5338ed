package ru.pelraro.mailbox.cmd;

/**
 * Hands a command the executor it runs on: one of the named single-thread executors ("FILE_IO",
 * "COMPUTATION", "IPC") or the shared command-group executor.
 */
public interface ExecutorSelector {

    CommandExecutor getSingleCommandExecutor(String name);

    CommandExecutor getCommandGroupExecutor();
}
