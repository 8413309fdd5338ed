package ru.pelraro;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.Configuration;

/**
 * The app's current configuration, served by the Locator.
 */
public interface ConfigurationHolder {
    Configuration getConfiguration();

    /** Gives the configuration once it is loaded, and its updates. */
    Command<Configuration> getConfigurationCommand();

    default Command<Configuration> getObservableConfiguration() {
        return getConfigurationCommand();
    }

    default Configuration getSettings() {
        return getConfiguration();
    }
}
