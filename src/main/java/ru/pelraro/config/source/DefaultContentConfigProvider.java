/*
 * Reads and writes the copy of the configuration kept in the app's files directory.
 * getConfigCommand gives a RefreshConfigurationCommand for the file. getContentUpdateCommand gives
 * a command that writes a configuration's JSON to that same file and then records its issue time
 * through ConfigurationRepository. Both use FILE_NAME, so the reader gets what the writer stored.
 */
package ru.pelraro.config.source;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.RefreshConfigurationCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The configuration stored in the app's files: its JSON in a file, its issue time as the last
 * configuration request.
 */
public class DefaultContentConfigProvider implements ContentConfigProvider {
    static final String FILE_NAME = "configuration.json";

    private final Context context;

    public DefaultContentConfigProvider(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public MailCommand<?, Configuration> getConfigCommand() {
        return new RefreshConfigurationCommand(context, FILE_NAME);
    }

    @Override
    public MailCommand<?, ?> getContentUpdateCommand(Configuration configuration) {
        return new StoreConfiguration(context, configuration);
    }

    @LogConfig(logTag = "StoreConfiguration", logLevel = Level.D)
    private static class StoreConfiguration extends MailCommand<Configuration, Void> {
        private static final Log log = Log.getLog(StoreConfiguration.class);
        private final Context context;

        StoreConfiguration(Context context, Configuration configuration) {
            super(configuration);
            this.context = context;
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
            // The write runs on the command context's single-command executor named FILE_IO.
            return commandContext.getSingleCommandExecutor("FILE_IO");
        }

        @Override
        protected Void onExecute(CommandContext commandContext) {
            // Only a configuration that came as JSON can be stored.
            String json = getParams().toJson();
            // A configuration without JSON leaves both the old file and the recorded issue time as
            // they were.
            if (json == null) {
                return null;
            }
            // Opening without append truncates the file, so each store replaces the whole previous
            // configuration; try-with-resources closes the stream even when the write fails.
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
                out.write(json.getBytes("UTF-8"));
                // Recorded only after the bytes were written; if writing throws, the issue time
                // stays unchanged and the failure is only logged.
                ConfigurationRepository.setLastConfigurationRequest(context, getParams().getIssueTime());
            } catch (IOException e) {
                log.e("Unable to store configuration", e);
            }
            // The result is null on every path, so callers can't tell from it whether storing
            // succeeded.
            return null;
        }
    }
}
