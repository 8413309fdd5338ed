/*
 * Hands JobParams to the platform JobScheduler, with UniversalNativeJobService as the target.
 * schedule builds a JobInfo whose integer id is the hash of the params' string id. It carries the
 * Java-serialized params in transient extras under EXTRA_JOB_PARAMS, applies timing, network and
 * backoff settings, and enqueues the job with an empty work item. cancel hashes the same string
 * id, so it reaches the job that schedule created for that id.
 */
package ru.pelraro.util.scheduling;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import ru.pelraro.util.serialization.SerializationUtils;

@RequiresApi(api = Build.VERSION_CODES.O)
public class JobInfoScheduler implements Scheduler {

    private final Context context;
    private final JobScheduler jobScheduler;

    public JobInfoScheduler(Context context) {
        this.context = context;
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public void schedule(@NonNull JobParams params) {
        JobInfo.Builder builder = createBuilder(params);
        attachExtras(builder, params);
        applyDelay(builder, params);
        applyNetworkRequirement(builder, params);
        applyRetryStrategy(builder, params);
        jobScheduler.enqueue(builder.build(), new JobWorkItem(null));
    }

    @Override
    public void cancel(@NonNull String jobId) {
        jobScheduler.cancel(jobIdOf(jobId));
    }

    private JobInfo.Builder createBuilder(JobParams params) {
        ComponentName component = new ComponentName(context, UniversalNativeJobService.class);
        return new JobInfo.Builder(jobIdOf(params.getId()), component);
    }

    /**
     * Both schedule and cancel go through this method, so a given string always maps to the same
     * int job id.
     */
    private int jobIdOf(String jobId) {
        return jobId.hashCode();
    }

    private void attachExtras(JobInfo.Builder builder, JobParams params) {
        Bundle extras = new Bundle();
        extras.putByteArray("EXTRA_JOB_PARAMS", SerializationUtils.serialize(params));
        builder.setTransientExtras(extras);
    }

    private void applyRetryStrategy(JobInfo.Builder builder, JobParams params) {
        JobParams.RetryStrategy retryStrategy = params.getRetryStrategy();
        // Only LINEAR maps to linear backoff. Every other strategy uses exponential backoff.
        int backoffPolicy = retryStrategy == JobParams.RetryStrategy.LINEAR ? JobInfo.BACKOFF_POLICY_LINEAR : JobInfo.BACKOFF_POLICY_EXPONENTIAL;
        builder.setBackoffCriteria(retryStrategy.getInitialBackoff(), backoffPolicy);
    }

    private void applyDelay(JobInfo.Builder builder, JobParams params) {
        // The delay is in seconds, so 30 becomes 30000 ms. A one-shot job gets that value as both
        // its minimum latency and its deadline, so it becomes due at about 30 s. A periodic job
        // repeats every 30000 ms with zero flex.
        int delay = params.getDelay() * 1000;
        if (params.isPeriodic()) {
            builder.setPeriodic(delay, 0);
        } else {
            builder.setMinimumLatency(delay);
            builder.setOverrideDeadline(delay);
        }
    }

    private void applyNetworkRequirement(JobInfo.Builder builder, JobParams params) {
        // Without this flag no network constraint is set, so the job may run with no connection.
        if (params.isNetworkRequired()) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
    }
}
