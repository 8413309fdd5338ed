/*
 * Shown after a wrong PIN: it displays the incorrect-PIN error with the keyboard in error state
 * and checks each new entry. A VALID result notifies ProtectionSettingsActivity and finishes.
 * ERROR goes to onPinError. Any other status counts as another wrong entry. The count arrives in
 * the arguments and is kept across recreation through saved state.
 */
package ru.pelraro.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;

public class ValidatePinErrorFragment extends PinFragment {

    /**
     * Number of wrong entries so far; read from the arguments in onCreate and overridden by saved
     * state in onViewCreated.
     */
    private int enterCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            enterCount = getArguments().getInt("extra_enter_count");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showError(R.string.error_incorrect_pin);
        getPinKeyboard().setErrorState(true);
        if (savedInstanceState != null) {
            enterCount = savedInstanceState.getInt("extra_enter_count");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("extra_enter_count", enterCount);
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
            // With a count of 2, a wrong entry makes it 3 and opens the next wrong-PIN fragment
            // with 3. With a count of 3, it makes 4 and triggers the overflow branch.
            enterCount++;
            if (enterCount == 4) {
                // The overflow is recorded with the overflow action before the sound plays and the
                // fragment switches.
                ValidatePinOverflowErrorFragment.onOverflow(getContext(), getOverflowAction());
                SoundService.from(getContext()).play(SoundEffect.error());
                openFragment(ValidatePinOverflowErrorFragment.newInstance());
            } else {
                SoundService.from(getContext()).play(SoundEffect.error());
                openFragment(WrongPinFragmentFactory.create(getContext(), enterCount));
            }

        }
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_ERROR_FRAGMENT";
    }

    /**
     * Writes the key that onCreate reads as the starting count.
     */
    protected static PinFragment newInstance(int enterCount) {
        PinFragment fragment = new ValidatePinErrorFragment();
        final Bundle args = new Bundle();
        args.putInt("extra_enter_count", enterCount);
        fragment.setArguments(args);
        return fragment;
    }
}
