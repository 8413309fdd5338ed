package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.Locator;

/**
 * Hands out one trace per fixed name. When the configuration reports Firebase Performance as
 * unavailable, every getter returns the same shared no-op wrapper and nothing is cached.
 */
public class PerformanceMonitor {

    /**
     * Holds one live trace per name from the first getter call until a wrapper for that name is
     * stopped. It is concurrent because getters and stops can come from different threads.
     */
    private final ConcurrentHashMap<String, TraceWrapper> traceCache = new ConcurrentHashMap<>();
    private final TraceWrapper disabledTrace = new NoOpTraceWrapper();
    private final ConfigurationHolder performanceSettings;

    /**
     * Instantiates a new Performance monitor.
     *
     * @param context the context
     */
    public PerformanceMonitor(Context context) {
        performanceSettings = Locator.from(context).locate(ConfigurationHolder.class);
    }

    /**
     * Returns the performance monitor registered in the locator.
     *
     * @param context the context
     *
     * @return the performance monitor
     */
    public static PerformanceMonitor from(Context context) {
        return Locator.from(context).locate(PerformanceMonitor.class);
    }

    /**
     * Gets config loading trace.
     *
     * @return the config loading trace
     */
    public final TraceWrapper getConfigLoadingTrace() {
        return getTraceWrapper("config_loading");
    }

    /**
     * Gets migration trace.
     *
     * @return the migration trace
     */
    public final TraceWrapper getMigrationTrace() {
        return getTraceWrapper("migration");
    }

    /**
     * Gets new message trace.
     *
     * @return the new message trace
     */
    public final TraceWrapper getNewMessageTrace() {
        return getTraceWrapper("new_message");
    }

    @NonNull
    private TraceWrapper getTraceWrapper(String name) {
        // The configuration is read on every call, so turning the feature on or off affects the
        // next getter call. Wrappers already handed out keep their behaviour.
        if(!performanceSettings.getConfiguration().isFirebasePerformanceAvailable()) {
            return disabledTrace;
        }
        return createTrace(name);
    }

    private TraceWrapper createTrace(String name) {
        // A fresh Firebase trace is built on every call. If a trace for the name is already
        // cached, this one is simply dropped and never started.
        TraceWrapper newTrace = new TraceWrapperImpl(FirebasePerformance.getInstance().newTrace(name));
        // putIfAbsent returns null when the new trace was stored and the existing trace otherwise.
        // Two callers that ask for the same name before a stop therefore share one underlying
        // trace.
        TraceWrapper traceWrapper = traceCache.putIfAbsent(name, newTrace);
        // The name is kept alongside the trace so that stop and the counters can find the current
        // cache entry by name.
        return new NamedTraceWrapper(new Pair<>(name, traceWrapper == null ? newTrace : traceWrapper), traceCache);
    }

    /**
     * Gets pull to refresh trace.
     *
     * @return the pull to refresh trace
     */
    public final TraceWrapper getPullToRefreshTrace() {
        return getTraceWrapper("pull_to_refresh");
    }

    /**
     * Gets search local trace.
     *
     * @return the search local trace
     */
    public final TraceWrapper getSearchLocalTrace() {
        return getTraceWrapper("search_local");
    }

    /**
     * Gets search server trace.
     *
     * @return the search server trace
     */
    public final TraceWrapper getSearchServerTrace() {
        return getTraceWrapper("search_server");
    }

    /**
     * Gets send message trace.
     *
     * @return the send message trace
     */
    public final TraceWrapper getSendMessageTrace() {
        return getTraceWrapper("send_message");
    }

    /**
     * Gets register account trace.
     *
     * @return the register account trace
     */
    public final TraceWrapper getRegisterAccountTrace() {
        return getTraceWrapper("register_account");
    }

    /**
     * Gets login account trace.
     *
     * @return the login account trace
     */
    public final TraceWrapper getLoginAccountTrace() {
        return getTraceWrapper("login_account");
    }

    /**
     * Gets open mail by push trace.
     *
     * @return the open mail by push trace
     */
    public final TraceWrapper getOpenMailByPushTrace() {
        // Each getter uses its own fixed trace name. Two getters sharing a name would share one
        // cache entry.
        return getTraceWrapper("open_mail_by_push");
    }

    /**
     * Wraps a performance trace.
     */
    public interface TraceWrapper {

        /**
         * Starts the trace.
         */
        @Keep
        void start();

        /**
         * Stops the trace.
         */
        @Keep
        void stop();

        /**
         * Increment counter.
         *
         * @param counterName    the counter name
         * @param incrementValue the increment value
         */
        @Keep
        void incrementCounter(@NonNull String counterName, long incrementValue);

        /**
         * Increment counter.
         *
         * @param counterName the counter name
         */
        @Keep
        void incrementCounter(@NonNull String counterName);

    }

    /**
     * Returned whenever the feature is disabled. Every call is ignored, so callers never need a
     * null or availability check.
     */
    private static final class NoOpTraceWrapper implements TraceWrapper {

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void incrementCounter(@NonNull String counterName, long incrementValue) {
        }

        @Override
        public void incrementCounter(@NonNull String counterName) {
        }
    }

    /**
     * start always goes to the trace captured at creation, and stop ends it only while it is still
     * the cached trace of its name. The counters look the trace up by name at call time. After a
     * stop removes the entry, they do nothing until a later getter call caches a new trace. If that
     * happens, an older wrapper's counters reach the new trace.
     */
    private static class NamedTraceWrapper implements TraceWrapper {

        private final Pair<String, TraceWrapper> namedTrace;
        private final ConcurrentMap<String, TraceWrapper> wrappers;

        public NamedTraceWrapper(Pair<String, TraceWrapper> namedTrace, ConcurrentMap<String, TraceWrapper> wrappers) {
            this.wrappers = wrappers;
            this.namedTrace = namedTrace;
        }

        @Override
        public void start() {
            namedTrace.second.start();
        }

        @Override
        public void stop() {
            // Removed first, and only while it is this wrapper's trace, so a second stop is a no-op,
            // a newer trace of the name is left alone, and the next getter call for this name
            // starts a new trace instead of reusing the stopped one.
            if (wrappers.remove(namedTrace.first, namedTrace.second)) {
                namedTrace.second.stop();
            }
        }

        @Override
        public void incrementCounter(@NonNull String counterName, long incrementValue) {
            TraceWrapper traceWrapper = wrappers.get(namedTrace.first);
            if (traceWrapper != null) {
                traceWrapper.incrementCounter(counterName, incrementValue);
            }
        }

        @Override
        public void incrementCounter(@NonNull String counterName) {
            TraceWrapper traceWrapper = wrappers.get(namedTrace.first);
            if (traceWrapper != null) {
                traceWrapper.incrementCounter(counterName);
            }
        }
    }

    /**
     * Forwards each call straight to a Firebase Trace. Equality and hash code follow the wrapped
     * trace.
     */
    private static class TraceWrapperImpl implements TraceWrapper {

        private final Trace trace;

        public TraceWrapperImpl(Trace trace) {
            this.trace = trace;
        }

        /**
         * Keep stops code shrinking from removing or renaming these methods.
         */
        @Keep
        @Override
        public void start() {
            trace.start();
        }

        @Keep
        @Override
        public void stop() {
            trace.stop();
        }

        @Keep
        @Override
        public void incrementCounter(@NonNull String counterName, long incrementValue) {
            trace.incrementCounter(counterName, incrementValue);
        }

        @Keep
        @Override
        public void incrementCounter(@NonNull String counterName) {
            trace.incrementCounter(counterName);
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TraceWrapperImpl)) return false;
            TraceWrapperImpl that = (TraceWrapperImpl) o;
            return trace.equals(that.trace);
        }

        @Override
        public int hashCode() {
            return trace.hashCode();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("TraceWrapperImpl{");
            sb.append("mSrc=").append(trace);
            sb.append('}');
            return sb.toString();
        }
    }
}
