package ru.pelraro.fragments.settings.pin;

import android.content.Context;

/**
 * Builds the screen shown after a wrong PIN, with the fingerprint when the device can read one.
 */
public class WrongPinFragmentFactory {

    public static PinFragment create(Context context, int enterCount) {
        return FingerprintHelper.isAvailable(context)
                ? FingerprintValidatePinErrorFragment.newFingerprintInstance(enterCount)
                : ValidatePinErrorFragment.newInstance(enterCount);
    }
}
