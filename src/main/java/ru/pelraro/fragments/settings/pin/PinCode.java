package ru.pelraro.fragments.settings.pin;

import java.io.Serializable;

/**
 * The digits of a PIN. Two PINs with the same digits are equal.
 */
public class PinCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mPin;

    public PinCode(String pin) {
        mPin = pin;
    }

    public String getPin() {
        return mPin;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PinCode && mPin.equals(((PinCode) o).mPin);
    }

    @Override
    public int hashCode() {
        return mPin.hashCode();
    }
}
