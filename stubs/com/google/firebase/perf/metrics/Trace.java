package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Firebase Performance trace (not served here): measures the time from start to
 * stop, sums its counters and writes them to the Android log at stop; a stop with no start before
 * it is ignored.
 */
public class Trace {
    private final String mName;
    private final Map<String, Long> mCounters = new ConcurrentHashMap<String, Long>();
    private long mStart;
    private boolean mRunning;

    public Trace(String name) {
        mName = name;
    }

    public void start() {
        mStart = System.nanoTime();
        mRunning = true;
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        Log.i("FirebasePerformance", mName + " " + (System.nanoTime() - mStart) / 1000000 + " ms " + mCounters);
    }

    public synchronized void incrementCounter(String counterName, long incrementValue) {
        Long value = mCounters.get(counterName);
        mCounters.put(counterName, (value == null ? 0 : value) + incrementValue);
    }

    public void incrementCounter(String counterName) {
        incrementCounter(counterName, 1);
    }
}
