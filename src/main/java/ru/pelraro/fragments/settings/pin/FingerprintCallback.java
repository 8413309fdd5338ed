package ru.pelraro.fragments.settings.pin;

/**
 * Told by FingerprintHelper what the sensor made of a finger.
 */
public interface FingerprintCallback {
    void onFingerprintSucceeded();

    void onFingerprintFailed();

    void onFingerprintError();
}
