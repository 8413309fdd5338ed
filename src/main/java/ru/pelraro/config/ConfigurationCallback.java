/*
 * Routes a command's Configuration result: a non-null result reaches onConfigurationUpdated while
 * registered and onCancelled after unregister, and a null result becomes onError with
 * LoadConfigurationException even after unregister.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.content.Configuration;

public abstract class ConfigurationCallback implements Command.Callback<Configuration> {

    /**
     * Cleared by unregister and never set back, so one call stops all later deliveries.
     */
    private boolean mIsRegistered = true;

    @Override
    public void onDone(Configuration result) {
        if (result != null) {
            if(!mIsRegistered) {
                onCancelled();
                return;
            }

            onConfigurationUpdated(result);
        } else {
            onError(new LoadConfigurationException());
        }
    }

    public abstract void onConfigurationUpdated(Configuration result);

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onCancelled() {

    }

    public void unregister() {
        this.mIsRegistered = false;
    }
}
