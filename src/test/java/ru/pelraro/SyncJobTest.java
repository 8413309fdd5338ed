/*
 * Runs the job that application start schedules for transfers left in the cancelling state. A row
 * is stored through the ORMLite DAO, the pending job is fetched from JobScheduler by its id, and
 * UniversalNativeJobService is started on it with hand-built JobParameters. The outcome is read
 * from Robolectric's service shadow (finished, reschedule requested), from the refreshed row, and
 * from the server's store.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.scheduling.UniversalNativeJobService;

@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
    private final MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();

    /** The job the start schedules tells the server of a transfer cancelled on the device. */
    @Test
    public void startSchedulesJobThatSyncsCancelledTransaction() throws Exception {
        // DAO from the app's common data manager; each row created here is refreshed after the job
        // to see its changes.
        Dao<AttachMoney, Integer> dao = CommonDataManager.from(application).getDao(AttachMoney.class);
        AttachMoney money = cancelling("tx-1001");
        dao.create(money);

        assertTrue(runScheduledJob());
        dao.refresh(money);
        assertEquals("cancelled", money.getTransactionState());
        // The server's copy must also read cancelled; its field is named "transationState" there.
        assertEquals("cancelled", TestMailApplication.server().getStore().findMoney("tx-1001").getString("transationState"));
    }

    /** A transfer the server does not know stays to be told, and the job asks to run again. */
    @Test
    public void unknownTransactionIsKeptForRetry() throws Exception {
        Dao<AttachMoney, Integer> dao = CommonDataManager.from(application).getDao(AttachMoney.class);
        AttachMoney money = cancelling("tx-9999");
        dao.create(money);

        // The job still finishes but asks to be rescheduled.
        assertFalse(runScheduledJob());
        dao.refresh(money);
        // The row is left in cancelling, so a later run tries it again.
        assertEquals("cancelling", money.getTransactionState());
    }

    private static AttachMoney cancelling(String transactionId) {
        AttachMoney money = new AttachMoney();
        money.setTransactionId(transactionId);
        money.setTransactionState("cancelling");
        return money;
    }

    /** Runs the scheduled job in the app's job service; true when it finished without asking to run again. */
    private boolean runScheduledJob() throws Exception {
        // The job id is the hashCode of the job's name string. If the job is not pending, info is
        // null and the next line throws.
        JobInfo info = ((JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob("SyncCancelledTransactionsJob".hashCode());
        // The job must be allowed on any network type.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, info.getNetworkType());
        final UniversalNativeJobService service = Robolectric.setupService(UniversalNativeJobService.class);
        // Carries the pending job's id and both extras bundles; the remaining fields are nulls,
        // zero and false.
        service.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), info.getTransientExtras(),
                null, 0, false, false, false, null, null, null));
        // Waits until the service has called jobFinished, as its shadow records.
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).getIsJobFinished();
            }
        });
        // The shadow keeps the reschedule flag passed to jobFinished; negating it gives true for a
        // finished, not-retried job.
        return !shadowOf(service).getIsRescheduleNeeded();
    }
}
