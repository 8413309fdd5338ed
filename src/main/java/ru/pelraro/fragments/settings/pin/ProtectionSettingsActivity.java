package ru.pelraro.fragments.settings.pin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;

/**
 * The host of the PIN screens: it sets a new PIN, or (with EXTRA_VALIDATE_PIN) asks for the saved
 * one to unlock the app. The app locks when it comes back to the foreground after LOCK_TIMEOUT in
 * the background, and stays locked until the PIN (or a finger) is validated.
 */
public class ProtectionSettingsActivity extends BaseMailActivity implements PinController {

    public static final String EXTRA_VALIDATE_PIN = "extra_validate_pin";
    /**
     * A short stay in the background (a turn of the screen, a look at another app) does not lock.
     */
    private static final long LOCK_TIMEOUT = 30 * 1000;

    private static volatile boolean locked;
    /**
     * Kept in memory: a new process (a cold start, a reboot) counts as a long stay in the background.
     */
    private static volatile long backgroundTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PinFragment fragment = !getIntent().getBooleanExtra(EXTRA_VALIDATE_PIN, false) ? new SetPinFragment()
                    : FingerprintHelper.isAvailable(this) ? new FingerprintValidatePinFragment() : new ValidatePinFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, fragment.getFragmentTag()).commit();
        }
    }

    /**
     * The fingerprint screens ask for their permission through this activity: its answer is handed
     * on to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back on the lock screen does not reveal the app: while it is locked, the task goes back.
     */
    @Override
    public void onBackPressed() {
        if (isLocked()) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAccessGranted() {
        onPinValidated(this);
    }

    public static boolean isLocked() {
        return locked;
    }

    /**
     * The app came to the foreground: after LOCK_TIMEOUT in the background, with a PIN saved, it
     * locks and asks for the PIN.
     */
    public static void handleForeground(Context context) {
        if (CommonDataManager.from(context).hasPin() && SystemClock.elapsedRealtime() - backgroundTime >= LOCK_TIMEOUT) {
            locked = true;
            context.startActivity(createLockIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The lock screen: it asks for the saved PIN.
     */
    public static Intent createLockIntent(Context context) {
        return new Intent(context, ProtectionSettingsActivity.class).putExtra(EXTRA_VALIDATE_PIN, true);
    }

    public static void saveBackgroundTime(Context context, long elapsedRealtime) {
        backgroundTime = elapsedRealtime;
    }

    public static void onPinValidated(Context context) {
        locked = false;
    }
}
