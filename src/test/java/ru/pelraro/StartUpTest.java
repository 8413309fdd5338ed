/*
 * Checks two parts of application start under Robolectric. The logging set up at start is checked
 * by writing one line and reading it back from the in-memory LogSource and from the first log
 * file. AsyncAppInitializer is checked by running one and waiting on a latch for its background
 * call.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.util.log.Log;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** The start sets up logging to the buffer and the file, masking e-mail addresses. */
    @Test
    public void logLinesAreMaskedInBufferAndFile() throws Exception {
        MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();
        // The line's tag ends with this object's identity hash, which the lookup below matches.
        Log.getLog(this).i("sent to alpha.user@mailhost.example");
        // Committed before reading, so both the buffer and the file are checked after the write.
        Log.commit();

        List<String> lines = Locator.from(application).locate(LogSource.class).getLines();
        // Other start-up work logs from its own threads, so the test's line is looked up.
        String last = "";
        // The last matching line wins. If none matches, last stays empty and the assertion fails
        // and prints it.
        for (String line : lines) {
            if (line.contains("I/MailApplication@" + System.identityHashCode(this))) {
                last = line;
            }
        }
        // Only the local part is masked, to its first three letters followed by ***; the domain
        // stays. The expected line ends with a space after the message.
        assertTrue(last, last.endsWith("I/MailApplication@" + System.identityHashCode(this)
                + ": [tid:" + Thread.currentThread().getName() + "] sent to alp***@mailhost.example "));
        // The first buffered line must be the start's own logging set-up entry.
        assertTrue(lines.toString(), lines.get(0).contains("[APP] SetUpApplicationLogging: "));

        // The file with index 0 of the log set under the app's files directory.
        File logFile = new File(application.getFilesDir(), "logs/mail.log.0");
        String written = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("sent to alp***@mailhost.example"));
        // The unmasked local part must not reach the file.
        assertFalse(written, written.contains("alpha.user@"));
    }

    /** An AsyncAppInitializer does its work off the calling thread, with the application. */
    @Test
    public void asyncInitializerRunsInBackground() throws Exception {
        final MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();
        final AtomicReference<Thread> worker = new AtomicReference<Thread>();
        final CountDownLatch done = new CountDownLatch(1);
        // Anonymous subclass that records the thread and the application it was given.
        new AsyncAppInitializer() {
            @Override
            public void runInBackground(MailApplication app) {
                assertSame(application, app);
                worker.set(Thread.currentThread());
                done.countDown();
            }
        }.init(application);
        // Waits up to five seconds; a timeout fails the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The work must have run on a thread other than the caller's.
        assertNotSame(Thread.currentThread(), worker.get());
    }
}
