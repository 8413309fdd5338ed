package ru.pelraro.util.scheduling;

import android.content.Context;

import java.io.Serializable;

/**
 * Background work run by the Scheduler. It travels serialized, and jobs with the same unique id
 * are not queued twice.
 */
public interface Job extends Serializable {

    /**
     * Runs the job; the listener must be told when it has finished.
     */
    void execute(Context context, FinishListener listener);

    String getUniqueId();

    interface FinishListener {
        void onFinished(boolean needReschedule);
    }
}
