package ru.pelraro.mailbox.cmd.server;

/**
 * Who asked for a request.
 */
public enum RequestInitiator {
    MANUAL
}
