/*
 * Supplies the server's current configuration by creating a new LoadActualConfiguration command on
 * each call; running it and handling its result is left to the caller.
 */
package ru.pelraro.config.source;

import android.content.Context;

import ru.pelraro.config.LoadActualConfiguration;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Configuration;

/**
 * The actual configuration, from the server.
 */
public class ServerConfigProvider implements ConfigProvider {
    private final Context context;

    public ServerConfigProvider(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public MailCommand<?, Configuration> getConfigCommand() {
        return new LoadActualConfiguration(context);
    }
}
