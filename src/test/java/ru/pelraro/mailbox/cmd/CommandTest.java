/*
 * Runs mail commands through the application's CommandArbiter and checks how results, failures and
 * cancellation travel back. A command picks its executor by name and computes its value there. The
 * returned Command works as a future for blocking reads and as a source of callbacks, which are
 * queued to the main looper and arrive only when the test idles it. A group runs its members in
 * turn and keeps one result per command. The last test checks that the progress relay holds an
 * update sent while no delegate is attached and hands it to the next delegate set.
 */
package ru.pelraro.mailbox.cmd;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.Locator;
import ru.pelraro.ProgressRelay;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailapp.service.sendmessage.NotificationType;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /**
     * Each test gets a fresh instance, but the arbiter comes from the same application, so its
     * executors are the application's own.
     */
    private final CommandArbiter arbiter = CommandArbiter.from(RuntimeEnvironment.getApplication());

    /** A command runs on the executor it names; its observer gets the result on the main thread. */
    @Test
    public void resultReachesObserverOnMainThread() throws Exception {
        // Step's parameter is an executor name and its result is the name of the thread it ran on.
        // Getting "FILE_IO" back therefore shows the work ran on the executor of that name.
        MailCommand<String, String> command = new Step("FILE_IO");
        Command<String> running = command.execute(arbiter);
        // The timeout makes a stuck executor fail the test instead of hanging it.
        assertEquals("FILE_IO", running.get(5, TimeUnit.SECONDS));
        assertEquals("FILE_IO", command.getResult());

        Outcome outcome = new Outcome();
        running.observe(ObserveContexts.defaultContext(), outcome);
        // Callbacks are posted to the main looper, so nothing arrives until idle() runs the queued
        // work.
        assertTrue(outcome.seen.isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("done FILE_IO on main"), outcome.seen);
    }

    /** A group runs its commands in turn and keeps each one's result in that order. */
    @Test
    public void groupKeepsResultsInOrder() throws Exception {
        CommandGroup group = new CommandGroup();
        Step first = new Step("COMPUTATION");
        Step second = new Step("IPC");
        group.addCommand(first);
        group.addCommand(second);
        group.execute(arbiter).get(5, TimeUnit.SECONDS);
        // The key order must follow the order the commands were added, so the results map has to
        // keep insertion order.
        assertEquals(Arrays.asList(first, second), new ArrayList<>(group.getResults().keySet()));
        assertEquals(Arrays.asList("COMPUTATION", "IPC"), new ArrayList<>(group.getResults().values()));
    }

    @Test
    public void cancelledCommandTellsObserver() throws Exception {
        // The latch is never counted down, so the body blocks until cancel(true) interrupts its
        // thread.
        final CountDownLatch never = new CountDownLatch(1);
        Command<String> running = new Step("IPC") {
            @Override
            protected String onExecute(CommandContext context) {
                try {
                    never.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                }
                // This value is never delivered, because the command is already cancelled by the
                // time the wait ends.
                return "finished";
            }
        }.execute(arbiter);
        Outcome outcome = new Outcome();
        running.observe(ObserveContexts.defaultContext(), outcome);

        // cancel returns true because the command is still blocked, not finished.
        assertTrue(running.cancel(true));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("cancelled on main"), outcome.seen);
        try {
            // Per the Future contract, get() on a cancelled command throws CancellationException.
            running.get();
            fail();
        } catch (CancellationException expected) {
        }
    }

    @Test
    public void failedCommandHandsOverItsException() throws Exception {
        Command<String> running = new Step("FILE_IO") {
            @Override
            protected String onExecute(CommandContext context) {
                throw new IllegalStateException("disk full");
            }
        }.execute(arbiter);
        try {
            running.get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // The exception thrown by onExecute comes back as the cause of the ExecutionException.
            assertEquals("disk full", e.getCause().getMessage());
        }
        // The observer is attached only after the failure, which shows a late observer still
        // receives the error.
        Outcome outcome = new Outcome();
        running.observe(ObserveContexts.defaultContext(), outcome);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("error disk full on main"), outcome.seen);
    }

    /** Progress sent while no observer is attached reaches the next one attached. */
    @Test
    public void progressWaitsForDetachedObserver() {
        ProgressRelay relay = Locator.from(RuntimeEnvironment.getApplication()).locate(ProgressRelay.class);
        final List<SendMessageProgressDetachableStatus> seen = new ArrayList<>();
        ProgressObserver<SendMessageProgressDetachableStatus> screen = new ProgressObserver<SendMessageProgressDetachableStatus>() {
            @Override
            public void updateProgress(SendMessageProgressDetachableStatus progress) {
                seen.add(progress);
            }
        };
        relay.setDelegate(screen);
        // Setting and then removing the delegate leaves the relay with none attached.
        relay.removeDelegate(screen);
        SendMessageProgressDetachableStatus status = new SendMessageProgressDetachableStatus("a@mail.example", NotificationType.SENDING, 1, 1, null);
        // With no delegate attached, the update must be held rather than delivered or lost.
        relay.updateProgress(status);
        assertTrue(seen.isEmpty());

        relay.setDelegate(screen);
        // Setting a delegate again delivers the held status exactly once.
        assertEquals(Arrays.asList(status), seen);
    }

    /** Returns the name of the thread it ran on. */
    private static class Step extends MailCommand<String, String> {
        /**
         * The executor name is passed up as the command's parameters, which selectCodeExecutor
         * reads back through getParams.
         */
        Step(String executorName) {
            super(executorName);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // The arbiter's context supplies the single-command executor registered under that
            // name.
            return context.getSingleCommandExecutor(getParams());
        }

        @Override
        protected String onExecute(CommandContext context) {
            return Thread.currentThread().getName();
        }
    }

    /**
     * Records each callback as text plus the thread it came on, so one list comparison checks what
     * arrived, how often and where.
     */
    private static class Outcome implements Command.Callback<Object> {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onDone(Object result) {
            record("done " + result);
        }

        @Override
        public void onError(Exception e) {
            record("error " + e.getMessage());
        }

        @Override
        public void onCancelled() {
            record("cancelled");
        }

        private void record(String what) {
            // Looper.myLooper() returns null on a thread without a looper, which also records "
            // elsewhere".
            seen.add(what + (Looper.myLooper() == getMainLooper() ? " on main" : " elsewhere"));
        }
    }
}
