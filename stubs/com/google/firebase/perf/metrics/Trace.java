package com.google.firebase.perf.metrics;

/**
 * Stand-in for a Firebase Performance trace (not served): nothing is measured or sent.
 */
public class Trace {

    public void start() {
    }

    public void stop() {
    }

    public void incrementCounter(String counterName, long incrementValue) {
    }

    public void incrementCounter(String counterName) {
    }
}
