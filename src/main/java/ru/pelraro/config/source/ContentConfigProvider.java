package ru.pelraro.config.source;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.Configuration;

/**
 * A source that also keeps the configuration it is given.
 */
public interface ContentConfigProvider extends ConfigProvider {
    MailCommand<?, ?> getContentUpdateCommand(Configuration configuration);
}
