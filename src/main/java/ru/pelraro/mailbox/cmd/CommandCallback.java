package ru.pelraro.mailbox.cmd;

/**
 * Told when a submitted command has completed; its outcome is the command's result.
 */
public interface CommandCallback {

    void onCommandComplete(MailCommand command);
}
