package ru.pelraro;

import android.content.Context;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the action registered for the current connection quality, as measured by the connection
 * class manager; nothing runs for a quality without an action.
 */
public class CommandChainBuilder implements Runnable {

    private final Map<ConnectionQuality, Callable<?>> actions;

    private CommandChainBuilder(Map<ConnectionQuality, Callable<?>> actions) {
        this.actions = actions;
    }

    @Override
    public void run() {
        Callable<?> action = actions.get(ConnectionClassManager.getInstance().getCurrentBandwidthQuality());
        if (action != null) {
            try {
                action.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Builder<T> {
        private final Map<ConnectionQuality, Callable<?>> actions = new EnumMap<>(ConnectionQuality.class);

        /**
         * @param context the screen the actions act on
         */
        public Builder(Context context) {
        }

        public Builder<T> addAction(ConnectionQuality quality, Callable<?> action) {
            actions.put(quality, action);
            return this;
        }

        public CommandChainBuilder build() {
            return new CommandChainBuilder(actions);
        }
    }
}
