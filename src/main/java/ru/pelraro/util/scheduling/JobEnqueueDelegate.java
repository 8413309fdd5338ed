/*
 * Runs keyed jobs one at a time in the order they were enqueued, and refuses a new job whose
 * unique id matches one already queued or running. A shared queue, guarded by its own monitor,
 * holds each entry from enqueue until its job reports finishing, so its head is the job in
 * progress. enqueue starts the head at once when the queue was empty. onJobFinished removes the
 * finished entry, starts the next head, then reports the key to the Callback. A head whose params
 * need the data manager waits for the manager's initialized observer before it executes.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.LinkedList;

import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * @param <K> user key to be associated with the job
 */
@LogConfig(logLevel = Level.D, logTag = "JobEnqueueDelegate")
public class JobEnqueueDelegate<K> {

    private static final Log log = Log.getLog(JobEnqueueDelegate.class);

    private final Context context;
    private final String serviceName;
    /**
     * The head is the entry being started or run, and the rest wait in arrival order. Every read
     * and write of this list happens inside synchronized (queue).
     */
    private final LinkedList<JobEntry<K>> queue = new LinkedList<>();
    private final Callback<K> callback;

    public JobEnqueueDelegate(Context context, String serviceName, Callback<K> callback) {
        this.context = context;
        this.serviceName = serviceName;
        this.callback = callback;
    }

    /**
     * Enqueues job with the given params, executes it immediately if the queue is empty
     *
     * @return true if job was started or enqueued
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean enqueue(K key, @Nullable JobParams params) {
        // Example: enqueue A on an empty queue starts A and returns true. Enqueue B while A runs
        // queues B and returns true. Enqueueing another job with B's unique id then returns false.
        boolean jobStartedOrEnqueued = false;

        if (params == null) {
            return jobStartedOrEnqueued;
        }

        final JobEntry<K> jobEntry = new JobEntry<>(key, params);
        synchronized (queue) {
            // An empty queue means nothing is running, so the new entry becomes the head and is
            // started while the lock is still held.
            if (queue.isEmpty()) {
                queue.offer(jobEntry);
                logMessage("Start first " + jobEntry);
                startWhenInitialized(jobEntry);
                jobStartedOrEnqueued = true;
            } else if (!isEnqueued(jobEntry)) {
                queue.offer(jobEntry);
                logMessage(jobEntry + " was enqueued");
                jobStartedOrEnqueued = true;
            } else {
                logMessage(jobEntry.getJob() + " is already enqueued");
            }
        }

        return jobStartedOrEnqueued;
    }

    private void startWhenInitialized(@NonNull final JobEntry<K> jobEntry) {
        // While it waits for the data manager, the entry stays at the head, so every later job
        // waits behind it.
        if (jobEntry.getParams().isDataManagerRequired()) {
            CommonDataManager.from(context).addInitializedObserver(new DoneObserver<Object>() {
                @Override
                public void onDone(Object o) {
                    executeJob(jobEntry);
                }
            });
        } else {
            executeJob(jobEntry);
        }
    }

    private void executeJob(@NonNull final JobEntry<K> jobEntry) {
        // Each job must call the listener once it is done. Until then its entry stays at the head
        // and nothing after it starts.
        jobEntry.getJob().execute(context, new Job.FinishListener() {
            @Override
            public void onFinished(boolean needReschedule) {
                onJobFinished(jobEntry, needReschedule);
            }
        });
    }

    private void onJobFinished(JobEntry<K> jobEntry, boolean needReschedule) {
        logMessage(jobEntry + " was finished");
        synchronized (queue) {
            // remove uses JobEntry.equals, which matches on the Job alone, so the first entry with
            // an equal job is removed whatever its key.
            queue.remove(jobEntry);
            if (!queue.isEmpty()) {
                JobEntry<K> firstJobEntry = queue.peek();
                logMessage("Start next " + firstJobEntry);
                startWhenInitialized(firstJobEntry);
            }
        }
        // The callback runs after the lock is released, with the finished entry's key and the
        // job's reschedule flag.
        callback.onFinished(jobEntry.getKey(), needReschedule);
    }

    private boolean isEnqueued(JobEntry<K> newJobEntry) {
        for (JobEntry<K> existingJobEntry : queue) {
            // TextUtils.equals treats two null ids as equal, so jobs without a unique id count as
            // duplicates of each other.
            if (TextUtils.equals(existingJobEntry.getJob().getUniqueId(), newJobEntry.getJob().getUniqueId())) {
                return true;
            }
        }
        return false;
    }

    private void logMessage(String message) {
        // The identity hash of the callback tells apart delegates that share a service name.
        log.d(message + " in service " + serviceName + "@" + System.identityHashCode(callback));
    }

    private static class JobEntry<K> {
        private final K key;
        private final JobParams params;

        public JobEntry(K key, JobParams params) {
            this.key = key;
            this.params = params;
        }

        public K getKey() {
            return key;
        }

        public String getKeyId() {
            // The identity hash of the key is used by toString, so log lines can tell keys apart
            // without calling the key's own toString.
            return String.valueOf(System.identityHashCode(key));
        }

        public Job getJob() {
            return params.getJob();
        }

        public JobParams getParams() {
            return params;
        }

        @Override
        public String toString() {
            return params.getJob() + " with key " + getKeyId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            JobEntry<?> that = (JobEntry<?>) o;

            // Equality and hashCode rest on the Job alone. The key and the other params are
            // ignored.
            return params.getJob().equals(that.params.getJob());

        }

        @Override
        public int hashCode() {
            return params.getJob().hashCode();
        }
    }

    public interface Callback<K> {
        void onFinished(K key, boolean needReschedule);
    }
}
