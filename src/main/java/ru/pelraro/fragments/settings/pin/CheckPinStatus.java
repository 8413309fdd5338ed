package ru.pelraro.fragments.settings.pin;

/**
 * The answer of a PIN check: the PIN is the saved one, another one, or the check failed.
 */
public enum CheckPinStatus {
    VALID,
    INVALID,
    ERROR
}
