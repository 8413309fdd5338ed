package ru.pelraro.fragments.settings.pin;

/**
 * Builds the screen that a PIN setting starts again from when its confirmation differs.
 */
public class PinFragmentFactory {

    /**
     * The first PIN is dropped: the user types a new one.
     */
    public static PinFragment create(PinCode firstPin) {
        return new SetPinFragment();
    }
}
