/*
 * Funnels every log call into a pooled Event and runs it on one daemon thread, which applies the
 * filter strategy and then passes the result to each installed handler. Handlers therefore see
 * events in logging order, one at a time. After handling, the event goes back to the pool. commit
 * queues a barrier behind the pending events and waits for it. Handlers and filter can be swapped
 * at any time, and each event uses whatever is installed when its turn comes.
 */
package ru.pelraro.util.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * The first handler of every log call: events are filtered and passed to the handlers on one
 * logging thread, in the order they were logged.
 */
class CascadeLogHandler extends PooledScheduler<Event> {
    /**
     * At most 64 idle events are kept for reuse; events finished beyond that are left to the
     * garbage collector.
     */
    private static final int POOL_SIZE = 64;

    private volatile List<LogHandler> mHandlers = Collections.emptyList();
    private volatile FilteringStrategy<Event> mFilterStrategy = FilteringStrategies.getNonModifyingFilteringStrategy();

    CascadeLogHandler() {
        // A single thread keeps events in order; it is a daemon so it never keeps the process
        // alive.
        super(Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "MailLog");
                thread.setDaemon(true);
                return thread;
            }
        }), POOL_SIZE);
    }

    @Override
    protected Event createDto(Schedulable schedulable) {
        return new Event(schedulable);
    }

    @Override
    protected void handle(Event event) {
        // Handlers receive what the filter returns, which need not be the event that was logged.
        Event filtered = mFilterStrategy.filter(event);
        for (LogHandler handler : mHandlers) {
            handler.log(filtered);
        }
    }

    private void log(Level level, String tag, String message, Throwable throwable) {
        // clean comes first because an event taken from the pool still holds the fields of its
        // previous use.
        obtain().clean().setLevel(level).setTag(tag).setMessage(message).setThrowable(throwable).schedule();
    }

    void v(String tag, String message) {
        log(Level.V, tag, message, null);
    }

    void v(String tag, String message, Throwable throwable) {
        log(Level.V, tag, message, throwable);
    }

    void i(String tag, String message) {
        log(Level.I, tag, message, null);
    }

    void i(String tag, String message, Throwable throwable) {
        log(Level.I, tag, message, throwable);
    }

    void d(String tag, String message) {
        log(Level.D, tag, message, null);
    }

    void d(String tag, String message, Throwable throwable) {
        log(Level.D, tag, message, throwable);
    }

    void w(String tag, String message) {
        log(Level.W, tag, message, null);
    }

    void w(String tag, String message, Throwable throwable) {
        log(Level.W, tag, message, throwable);
    }

    void e(String tag, String message) {
        log(Level.E, tag, message, null);
    }

    void e(String tag, String message, Throwable throwable) {
        log(Level.E, tag, message, throwable);
    }

    /**
     * Blocks until every event logged so far has been handled, then commits each handler.
     */
    void commit() {
        FutureTask<Void> barrier = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                for (LogHandler handler : mHandlers) {
                    handler.commit();
                }
            }
        }, null);
        // With a single-thread executor, the barrier runs only after every event queued before it
        // has been handled.
        getExecutor().execute(barrier);
        try {
            barrier.get();
        } catch (InterruptedException e) {
            // Interrupted while waiting: the flag is restored, and commit returns possibly before
            // the handlers have committed.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // A handler's commit threw; this is reported straight to logcat, not through the
            // handlers.
            android.util.Log.e(Log.DBG_TAG_DEFAULT, "Cannot commit log handlers", e.getCause());
        }
    }

    void setHandlers(List<LogHandler> handlers) {
        // Copied so that later changes to the caller's list cannot reach the logging thread while
        // it iterates.
        mHandlers = new ArrayList<LogHandler>(handlers);
    }

    void setFilterStrategy(FilteringStrategy<Event> filterStrategy) {
        mFilterStrategy = filterStrategy;
    }

    FilteringStrategy<Event> getFilteringStrategy() {
        return mFilterStrategy;
    }
}
