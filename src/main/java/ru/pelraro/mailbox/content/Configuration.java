package ru.pelraro.mailbox.content;

/**
 * The app's configuration.
 */
public interface Configuration {

    boolean isFirebasePerformanceAvailable();
}
