/*
 * Supplies the configuration bundled in the app's assets by handing out a new
 * LoadEtalonConfiguration command for that asset on each call.
 */
package ru.pelraro.config.source;

import android.content.Context;

import ru.pelraro.config.LoadEtalonConfiguration;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Configuration;

/**
 * The configuration bundled with the app, in the assets.
 */
public class ConfigFileProvider implements ConfigProvider {
    /**
     * Same name as the stored copy in DefaultContentConfigProvider, but this one is read from the
     * assets rather than the files directory.
     */
    static final String ASSET_NAME = "configuration.json";

    private final Context context;

    public ConfigFileProvider(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public MailCommand<?, Configuration> getConfigCommand() {
        return new LoadEtalonConfiguration(context, ASSET_NAME);
    }
}
