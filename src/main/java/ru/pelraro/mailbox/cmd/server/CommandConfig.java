package ru.pelraro.mailbox.cmd.server;

/**
 * Where and as whom a NetworkCommand sends its request.
 */
public interface CommandConfig {
    String getScheme();

    /** Host, with the port when it is not the scheme's own. */
    String getHost();

    String getUserAgent();
}
