/*
 * At startup, schedules a SyncCancelledTransactionsJob through the located Scheduler; the job
 * requires network, retries with an exponential strategy and is marked persisted.
 */
package ru.pelraro;

import ru.pelraro.sync.SyncCancelledTransactionsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.Scheduler;

public class SyncJobInitializer implements MailApplication.Initializer {
    @Override
    public void init(MailApplication application) {
        Locator.from(application).locate(Scheduler.class).schedule(new JobParams.Builder(new SyncCancelledTransactionsJob())
                .requireNetwork()
                .setRetryStrategy(JobParams.RetryStrategy.EXPONENTIAL)
                .setPersisted()
                .build());
    }
}
