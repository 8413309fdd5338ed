package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;

/**
 * Where configuration updates are observed.
 */
public class ConfigurationKeys {

    /**
     * Runs the callback on the thread that delivers the update, so the new configuration is in
     * place before the callbacks posted to other contexts run.
     */
    public static Executor configurationUpdates() {
        return new Executor() {
            @Override
            public void execute(Runnable callback) {
                callback.run();
            }
        };
    }
}
