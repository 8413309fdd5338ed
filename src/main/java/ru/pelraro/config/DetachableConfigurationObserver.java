/*
 * Holds a configuration result for a listener that may attach and detach. A result that arrives
 * with no live listener is kept until onAttach. The first delivery unregisters the callback, so
 * later results are cancelled.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.Detachable;

public class DetachableConfigurationObserver extends ConfigurationCallback implements Detachable<ConfigurationListener> {

    private static final long serialVersionUID = 338360344483144916L;

    /**
     * Weak and transient, so a collected listener reads as absent and the result is stored as
     * pending.
     */
    private transient WeakReference<ConfigurationListener> listenerRef;
    private transient Configuration pendingConfiguration;

    @Override
    public void onConfigurationUpdated(Configuration configuration) {
        ConfigurationListener listener = getListener();
        if (listener != null) {
            listener.onConfigurationLoaded(configuration);
            unregister();
            return;
        }
        this.pendingConfiguration = configuration;
    }

    @Override
    public void onDetach() {
        this.listenerRef = null;
    }

    @Override
    public void onAttach(ConfigurationListener destination) {
        // A pending result is handed over at once instead of keeping the listener.
        if (this.pendingConfiguration != null) {
            destination.onConfigurationLoaded(this.pendingConfiguration);
            this.pendingConfiguration = null;
            unregister();
        } else {
            this.listenerRef = new WeakReference<>(destination);
        }
    }

    @Nullable
    private ConfigurationListener getListener() {
        return this.listenerRef != null ? this.listenerRef.get() : null;
    }
}
