/*
 * Refresh event that retries itself while IMAP activation is not ready. Each such result reposts
 * the same event on the main thread after a delay that starts at 5 seconds and doubles each time.
 * Once the period passes 300 seconds, the result goes to the normal refresh completion instead.
 * Retries are posted with the event as their token, so onDetach can cancel them.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PollingRefreshMailHeaders")
class PollingRefreshMailHeadersEvent<T extends MailItem<?>, ID extends Serializable>
        extends RefreshMailHeadersEvent<T, ID> {

    /**
     * A single main-looper handler shared by every instance, so retries always run on the UI
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static final Log LOG = Log.getLog(PollingRefreshMailHeadersEvent.class);
    private long mPeriod;

    PollingRefreshMailHeadersEvent(
            HeadersEventFragment<RefreshHeadersReceiver<T>> fragment,
            EntityManagerFactory<T, ID> managerFactory, ID folderId, RequestInitiator requestInitiator, int initialPageSize, int itemsPerPage) {
        super(fragment, managerFactory, initialPageSize, folderId, requestInitiator, itemsPerPage);
        mPeriod = TimeUnit.SECONDS.toMillis(5);
    }

    @Override
    public void onComplete(HeadersEventFragment<RefreshHeadersReceiver<T>> fragment, MailCommand command) {
        // Tracing the delays: retries are posted after 5, 10, 20, 40, 80 and 160 seconds. The
        // period then reaches 320 seconds, which fails the 300-second check, so super.onComplete
        // handles the seventh not-ready result.
        if (getResult(command) instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY && mPeriod <= TimeUnit.SECONDS.toMillis(300)) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    HeadersEventFragment fragment = getFragment();
                    // If the fragment is gone by the time the delay expires, the retry is skipped.
                    if (fragment != null) {
                        fragment.executeEvent(PollingRefreshMailHeadersEvent.this);
                    }
                }
            }, this, SystemClock.uptimeMillis() + mPeriod);
            // The period is never reset, so re-running this same event object continues from the
            // last doubled delay.
            mPeriod *= 2;
        } else {
            super.onComplete(fragment, command);
        }
    }

    @Override
    public void onDetach() {
        // The handler is static and shared, so only the retries posted with this event as their
        // token are cleared.
        handler.removeCallbacksAndMessages(this);
        super.onDetach();
    }
}
