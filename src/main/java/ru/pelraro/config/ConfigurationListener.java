/*
 * Receives a loaded Configuration, delivered once by DetachableConfigurationObserver.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.content.Configuration;

public interface ConfigurationListener {

    void onConfigurationLoaded(Configuration result);
}
