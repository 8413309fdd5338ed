/*
 * First step of setting a PIN: it asks for a new four-character PIN and passes the entry unchanged
 * to ConfirmPinFragment for re-entry.
 */
package ru.pelraro.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

public class SetPinFragment extends PinFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.enter_new_pin);
        setPinLength(4);
    }

    @Override
    public void onPinEntered(PinCode pin) {
        // No check happens here; the PIN travels in the new fragment's arguments.
        openFragment(ConfirmPinFragment.newInstance(pin));
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_FRAGMENT";
    }
}
