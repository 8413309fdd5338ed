/*
 * Listening is tied to the host's life: the screen calls onResume to start and onPause to stop,
 * and each finger read goes to the FingerprintCallback from setCallback. When the USE_FINGERPRINT
 * permission is missing, onResume asks for it and stops there; once the grant comes back through
 * onRequestPermissionsResult, onResume runs again and starts listening. The CancellationSignal of
 * the current listening is kept between these calls so that onPause can end it, and each onResume
 * makes a fresh one.
 */
package ru.pelraro.fragments.settings.pin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.ui.RequestCode;

/**
 * Reads a finger on the device's sensor (Android's FingerprintManager) while its screen is resumed
 * and tells the callback whether it was recognised.
 */
public class FingerprintHelper {

    /**
     * Called straight from the sensor answers with no check, so it has to be set before onResume
     * starts listening.
     */
    private FingerprintCallback callback;
    private View fingerprintButton;
    /**
     * The signal of the listening in progress, or null when none is running; onPause cancels it
     * and clears it.
     */
    private CancellationSignal cancellation;

    /**
     * Whether the device has a sensor and a finger enrolled.
     */
    public static boolean isAvailable(Context context) {
        // FingerprintManager only exists from API 23 (M), so on older devices the class cannot be
        // looked up at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        // getSystemService can return null on a device without the fingerprint feature.
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    public void setFingerprintButton(View button) {
        fingerprintButton = button;
        button.setVisibility(View.VISIBLE);
    }

    public void onRequestPermissionsResult(Activity activity, RequestCode code, String[] permissions, int[] grantResults) {
        // Only one permission is ever asked for, so its answer is the first result; a denial
        // leaves the sensor off, since onResume is not called.
        if (code == RequestCode.USE_FINGERPRINT && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onResume(activity);
        }
    }

    /**
     * Starts listening to the sensor, once the permission to use it is granted.
     */
    public void onResume(Activity activity) {
        if (!isAvailable(activity)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // The answer goes to the activity, which has to hand it on to
            // onRequestPermissionsResult here; nothing listens until then.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.USE_FINGERPRINT},
                    RequestCode.USE_FINGERPRINT.id());
            return;
        }
        // The callbacks check this local signal and not the field, because onPause sets the field
        // to null and a later onResume replaces it.
        final CancellationSignal signal = new CancellationSignal();
        cancellation = signal;
        // No crypto object and flags 0; with a null handler the answers come on the default (main)
        // looper.
        activity.getSystemService(FingerprintManager.class).authenticate(null, signal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        callback.onFingerprintSucceeded();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A finger was read but not recognised; the sensor goes on listening for
                        // another try.
                        callback.onFingerprintFailed();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence message) {
                        // The cancellation on pause also ends here: it is no error.
                        if (!signal.isCanceled()) {
                            callback.onFingerprintError();
                        }
                    }
                }, null);
    }

    public void onPause() {
        // The null check makes a pause before any listening, or a second pause, do nothing.
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }

    public void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The sensor gave up (for example after too many tries): only the PIN is left.
     */
    public void onError(Activity activity) {
        // Needs setFingerprintButton to have been called first; with the button gone, only the PIN
        // keys can unlock.
        fingerprintButton.setVisibility(View.GONE);
        showMessage(activity, activity.getString(R.string.pin_fingerprint_error));
    }
}
