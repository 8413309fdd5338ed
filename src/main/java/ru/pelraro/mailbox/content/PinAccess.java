package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The check of the app lock: refused while a PIN is saved and the app is locked (it waits for the
 * PIN, see ProtectionSettingsActivity).
 */
public class PinAccess {

    private final Context mContext;

    public PinAccess(Context context) {
        mContext = context.getApplicationContext();
    }

    public void checkAccess() throws PinAccessException {
        if (ProtectionSettingsActivity.isLocked() && CommonDataManager.from(mContext).hasPin()) {
            throw new PinAccessException();
        }
    }

    public static class PinAccessException extends AccessibilityException {

        public PinAccessException() {
            super("The app is locked until its PIN is entered");
        }
    }
}
