package ru.pelraro.util.log;

/**
 * Receives every event on the logging thread. Events are pooled: a handler that keeps one must copy
 * what it needs before log returns.
 */
public interface LogHandler {
    void log(Event event);

    void commit();
}
