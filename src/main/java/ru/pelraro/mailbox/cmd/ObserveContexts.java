package ru.pelraro.mailbox.cmd;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Where command callbacks are run.
 */
public class ObserveContexts {

    /**
     * Runs callbacks on the main thread.
     */
    public static Executor defaultContext() {
        return new Executor() {
            @Override
            public void execute(Runnable callback) {
                new Handler(Looper.getMainLooper()).post(callback);
            }
        };
    }
}
