package ru.pelraro.util.scheduling;

import android.support.annotation.NonNull;

/**
 * Runs jobs in the background; served by the application's Locator.
 */
public interface Scheduler {

    void schedule(@NonNull JobParams params);

    void cancel(@NonNull String jobId);
}
