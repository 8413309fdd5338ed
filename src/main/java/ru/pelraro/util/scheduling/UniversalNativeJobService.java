package ru.pelraro.util.scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import ru.pelraro.util.serialization.SerializationUtils;

/**
 * Runs the jobs that JobInfoScheduler hands to Android's JobScheduler, one at a time.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class UniversalNativeJobService extends JobService implements JobEnqueueDelegate.Callback<JobParameters> {

    private JobEnqueueDelegate<JobParameters> delegate;

    @Override
    public void onCreate() {
        super.onCreate();
        delegate = new JobEnqueueDelegate<>(this, "UniversalNativeJobService", this);
    }

    @Override
    public boolean onStartJob(JobParameters parameters) {
        JobParams params = SerializationUtils.deserialize(parameters.getTransientExtras().getByteArray("EXTRA_JOB_PARAMS"));
        // False (nothing more to do) for a job without params or one that is queued already.
        return delegate.enqueue(parameters, params);
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        return true;
    }

    @Override
    public void onFinished(JobParameters parameters, boolean needReschedule) {
        jobFinished(parameters, needReschedule);
    }
}
