/*
 * Every child of the pin_keyboard group is a key whose text is its digit. Each press adds that
 * digit and shows it, and the press that brings the digits to pinLength turns them into a PinCode.
 * The digits are cleared before onPinEntered is called, so the fragment starts from an empty
 * keyboard and can turn input off again right away.
 */
package ru.pelraro.fragments.settings.pin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

/**
 * The digit keys of a PIN screen and the (hidden) digits typed so far. When the PIN has its length
 * it goes to the fragment and the keyboard is empty again.
 */
public class PinKeyboard implements View.OnClickListener {

    private final PinFragment fragment;
    private final TextView codeView;
    private final StringBuilder digits = new StringBuilder();
    private int pinLength = 4;
    private boolean enabled = true;

    PinKeyboard(View root, PinFragment fragment) {
        this.fragment = fragment;
        codeView = (TextView) root.findViewById(R.id.pin_code);
        ViewGroup keys = (ViewGroup) root.findViewById(R.id.pin_keyboard);
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View key) {
        if (!enabled) {
            return;
        }
        // Each key is cast to a TextView, so its label must be exactly its digit.
        digits.append(((TextView) key).getText());
        codeView.setText(digits);
        // With the default length 4, the fourth press sends the PIN and the fifth press starts a
        // new one.
        if (digits.length() == pinLength) {
            PinCode pin = new PinCode(digits.toString());
            clear();
            fragment.onPinEntered(pin);
        }
    }

    void clear() {
        digits.setLength(0);
        codeView.setText(digits);
    }

    void setPinLength(int length) {
        pinLength = length;
        // Clearing keeps digits typed for the old length from counting toward the new one.
        clear();
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setErrorState(boolean error) {
        codeView.setTextColor(codeView.getResources().getColor(
                error ? android.R.color.holo_red_dark : android.R.color.primary_text_light));
    }
}
