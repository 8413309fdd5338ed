package ru.pelraro.config.source;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Configuration;

/**
 * A source of the configuration.
 */
public interface ConfigProvider {
    /** A command whose result is the configuration, or null when the source has none. */
    MailCommand<?, Configuration> getConfigCommand();
}
