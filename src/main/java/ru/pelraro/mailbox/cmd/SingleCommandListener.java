package ru.pelraro.mailbox.cmd;

/**
 * Told the result of one completed command.
 */
public interface SingleCommandListener {

    <T> void onSingleComplete(MailCommand<?, T> command, T result);
}
