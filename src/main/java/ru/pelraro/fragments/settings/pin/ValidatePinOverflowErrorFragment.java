package ru.pelraro.fragments.settings.pin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Shown after too many wrong PINs: the PIN is gone and the accounts are signed out, so no more
 * digits are taken.
 */
public class ValidatePinOverflowErrorFragment extends PinFragment {

    public static PinFragment newInstance() {
        return new ValidatePinOverflowErrorFragment();
    }

    /**
     * Drops the saved PIN (a null PIN removes it), so nothing stays locked, and runs the overflow
     * action.
     */
    public static void onOverflow(Context context, Runnable overflowAction) {
        CommonDataManager.from(context).savePin(new PinCode(null), null);
        ProtectionSettingsActivity.onPinValidated(context);
        overflowAction.run();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showError(R.string.pin_attempts_exceeded);
        getPinKeyboard().setErrorState(true);
        setInputEnabled(false);
    }

    @Override
    public void onPinEntered(PinCode pin) {
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_OVERFLOW_ERROR_FRAGMENT";
    }
}
