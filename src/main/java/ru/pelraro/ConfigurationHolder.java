package ru.pelraro;

import ru.pelraro.mailbox.content.Configuration;

/**
 * Holds the app's current configuration; served by the Locator.
 */
public interface ConfigurationHolder {

    Configuration getConfiguration();
}
