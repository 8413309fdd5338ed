package ru.pelraro.mailbox.cmd;

/**
 * The context a running MailCommand gets: it picks its executor from it and runs nested commands
 * with it.
 */
public interface CommandContext extends ExecutorSelector {
}
