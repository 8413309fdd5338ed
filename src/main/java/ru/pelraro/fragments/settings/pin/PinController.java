package ru.pelraro.fragments.settings.pin;

/**
 * The host of the PIN screens, told when the user has proved to be the owner.
 */
public interface PinController {
    void onAccessGranted();
}
