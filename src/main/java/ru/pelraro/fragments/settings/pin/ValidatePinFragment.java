/*
 * First PIN prompt: it sets up the keyboard without error state and checks each entered PIN. A
 * VALID result notifies ProtectionSettingsActivity and finishes. ERROR goes to onPinError. Any
 * other status plays an error sound and opens a wrong-PIN fragment with a count of zero.
 */
package ru.pelraro.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;

public class ValidatePinFragment extends PinFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupKeyboard();
        getPinKeyboard().setErrorState(false);
    }

    @Override
    public void onPinEntered(PinCode pin) {
        checkPin(pin);
    }

    @Override
    protected void onPinChecked(CheckPinStatus status) {
        super.onPinChecked(status);
        if (status.equals(CheckPinStatus.VALID)) {
            ProtectionSettingsActivity.onPinValidated(getContext());
            finish();
        } else if (status.equals(CheckPinStatus.ERROR)) {
            onPinError();
        } else {
            SoundService.from(getContext()).play(SoundEffect.error());
            // Zero is the starting count; the error fragments increase it on each further wrong
            // entry.
            openFragment(WrongPinFragmentFactory.create(getContext(), 0));
        }
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_FRAGMENT";
    }
}
