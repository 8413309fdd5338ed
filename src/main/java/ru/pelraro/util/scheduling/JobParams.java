package ru.pelraro.util.scheduling;

import android.app.job.JobInfo;

import java.io.Serializable;

/**
 * A job with the conditions it runs under.
 */
public class JobParams implements Serializable {

    private final Job job;
    private boolean networkRequired;
    private boolean persisted;
    private RetryStrategy retryStrategy = RetryStrategy.EXPONENTIAL;
    /**
     * Seconds; 0 runs the job as soon as its conditions are met.
     */
    private int delay;
    private boolean periodic;
    private boolean dataManagerRequired;

    private JobParams(Job job) {
        this.job = job;
    }

    public Job getJob() {
        return job;
    }

    /**
     * The job's unique id, so a job scheduled again replaces the one scheduled before.
     */
    public String getId() {
        return job.getUniqueId();
    }

    public boolean isNetworkRequired() {
        return networkRequired;
    }

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public boolean isDataManagerRequired() {
        return dataManagerRequired;
    }

    public enum RetryStrategy {
        LINEAR, EXPONENTIAL;

        /**
         * Milliseconds before the first retry.
         */
        public long getInitialBackoff() {
            return JobInfo.DEFAULT_INITIAL_BACKOFF_MILLIS;
        }
    }

    public static class Builder {
        private final JobParams params;

        public Builder(Job job) {
            params = new JobParams(job);
        }

        public Builder requireNetwork() {
            params.networkRequired = true;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            params.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setPersisted() {
            params.persisted = true;
            return this;
        }

        public JobParams build() {
            return params;
        }
    }
}
