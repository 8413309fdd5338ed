/*
 * Follows one job from the app's Scheduler into the platform JobScheduler and then into the job
 * service that runs it. The pending JobInfo is checked for its service, network constraint and
 * permission. The service is then started with parameters built from that JobInfo, and the job
 * must run and the service must report it finished.
 */
package ru.pelraro.util.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.Locator;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    /**
     * Static, so that any RecordingJob instance the service runs records into the list the test
     * reads.
     */
    private static final List<String> ran = new ArrayList<>();

    /** A job scheduled through the app's Scheduler reaches JobScheduler and runs in the service. */
    @Test
    public void scheduledJobRunsInJobService() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // requireNetwork is expected to show up as NETWORK_TYPE_ANY on the pending job.
        Locator.from(application).locate(Scheduler.class).schedule(new JobParams.Builder(new RecordingJob("sync")).requireNetwork().build());

        // The pending job is looked up by the hash code of the job's unique id, so that hash is
        // the id the Scheduler hands to JobScheduler.
        JobInfo info = ((JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob("sync".hashCode());
        ComponentName service = new ComponentName(application, UniversalNativeJobService.class);
        assertEquals(service, info.getService());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, info.getNetworkType());
        // The manifest must guard the service with the bind permission, or the platform would not
        // accept it for jobs.
        assertEquals("android.permission.BIND_JOB_SERVICE", application.getPackageManager().getServiceInfo(service, 0).permission);

        UniversalNativeJobService jobService = Robolectric.setupService(UniversalNativeJobService.class);
        // Clears the list so that only a run started by the service below counts.
        ran.clear();
        // The service has only the job id and extras from the JobInfo to find the job; returning
        // true means the work is still going on.
        assertTrue(jobService.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), info.getTransientExtras(),
                null, 0, false, false, false, null, null, null)));
        assertEquals(Arrays.asList("sync"), ran);
        // RecordingJob calls onFinished at once, so the service must already have told the
        // platform that the job is finished.
        assertTrue(shadowOf(jobService).getIsJobFinished());
    }

    private static class RecordingJob implements Job {
        private final String id;

        RecordingJob(String id) {
            this.id = id;
        }

        @Override
        public void execute(Context context, FinishListener listener) {
            ran.add(id);
            listener.onFinished(false);
        }

        @Override
        public String getUniqueId() {
            return id;
        }
    }
}
