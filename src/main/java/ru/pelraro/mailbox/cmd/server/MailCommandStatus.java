/*
 * Adds mail-specific outcome kinds alongside those in CommandStatus; like them, each is told apart
 * by instanceof and carries its data through getData.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * The mail-specific outcomes of server commands.
 */
public class MailCommandStatus {
    public static class IMAP_ACTIVATION_NOT_READY<T> extends CommandStatus<T> {
        public IMAP_ACTIVATION_NOT_READY(T data) {
            super(data);
        }
    }

    public static class ERROR_FOLDER_NOT_EXIST<T> extends CommandStatus<T> {
        public ERROR_FOLDER_NOT_EXIST(T data) {
            super(data);
        }
    }

    public static class NO_MSG<T> extends CommandStatus<T> {
        public NO_MSG(T data) {
            super(data);
        }
    }
}
