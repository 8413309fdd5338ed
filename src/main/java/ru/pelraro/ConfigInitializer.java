/*
 * Creates the ConfigurationHolder service, backed by a ConfigurationRepository, and subscribes a
 * listener to its configuration updates. On each update the listener refreshes the app widget's
 * unread counter. It then submits the apply and post configuration commands, in that order, to the
 * application's CommandArbiter.
 */
package ru.pelraro;

import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.source.ConfigFileProvider;
import ru.pelraro.config.source.DefaultContentConfigProvider;
import ru.pelraro.config.source.ServerConfigProvider;
import ru.pelraro.control.AppWidgetHelper;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.cmd.ApplyConfigurationCommand;
import ru.pelraro.mailbox.cmd.ObserveContexts;
import ru.pelraro.mailbox.cmd.PostConfigurationCommand;
import ru.pelraro.mailbox.content.Configuration;

public class ConfigInitializer extends ServiceInitializer {
    @Override
    public void init(MailApplication application) {
        super.init(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createConfigurator(application);
    }

    protected ConfigInitializer() {
        super(ConfigurationHolder.class);
    }

    public ConfigurationHolder createConfigurator(MailApplication application) {
        // The repository is built from three sources: the config file, default content and the
        // server.
        ConfigurationHolder configurationRepository = new ConfigurationRepository(application,
                new ConfigFileProvider(application),
                new DefaultContentConfigProvider(application),
                new ServerConfigProvider(application));
        configurationRepository.getObservableConfiguration()
                .observe(ObserveContexts.defaultContext(), new ConfigUpdateListener(application));
        return configurationRepository;
    }

    /**
     * Static nested class, so it holds only the application passed in and not the initializer
     * instance.
     */
    private static class ConfigUpdateListener extends ConfigurationCallback {
        private final MailApplication application;

        public ConfigUpdateListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onConfigurationUpdated(Configuration configuration) {
            // The count is re-read and pushed to the widget on every configuration update, whether
            // or not the widget is affected by the change.
            int inboxCount = application.getDataManager().getAccountsUnreadCount();
            AppWidgetHelper.setWidgetCounter(application, inboxCount);
            CommandArbiter commandArbiter = CommandArbiter.from(application);

            // Apply receives the updated configuration and is submitted to the arbiter before
            // post, which receives only the application.
            new ApplyConfigurationCommand(application, configuration).execute(commandArbiter);
            new PostConfigurationCommand(application).execute(commandArbiter);
        }
    }
}
