/*
 * Adds fingerprint unlock to the error screen shown after a wrong PIN, keeping the inherited PIN
 * retry counting. A FingerprintHelper follows the fragment lifecycle: it gets this fragment as
 * callback on attach and loses it on detach. It receives the button once the view exists, and it
 * is resumed and paused with the fragment. A recognised fingerprint grants access through the PIN
 * controller and finishes the fragment. A failed match plays an error sound, shows a message and
 * logs an analytics event while attached. An error plays the sound and passes the failure to the
 * helper.
 */
package ru.pelraro.fragments.settings.pin;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;
import ru.pelraro.ui.RequestCode;

public class FingerprintValidatePinErrorFragment extends ValidatePinErrorFragment implements FingerprintCallback {

    /**
     * One helper per fragment instance, created with the fragment.
     */
    private FingerprintHelper fingerprintHelper = new FingerprintHelper();

    /**
     * Uses the same key that ValidatePinErrorFragment.onCreate reads, so the wrong-PIN count
     * carries into this subclass.
     */
    public static PinFragment newFingerprintInstance(int enterCount) {
        PinFragment fragment = new FingerprintValidatePinErrorFragment();
        final Bundle args = new Bundle();
        args.putInt("extra_enter_count", enterCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the helper; RequestCode.from turns the raw int into the
        // helper's code type.
        fingerprintHelper.onRequestPermissionsResult(getActivity(), RequestCode.from(requestCode), permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent's setup comes first: error message, keyboard error state and restored count.
        super.onViewCreated(view, savedInstanceState);
        View buttonView = view.findViewById(R.id.fingerprint_button);
        fingerprintHelper.setFingerprintButton(buttonView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback set here is cleared in onDetach, so it is held only while the fragment is
        // attached.
        fingerprintHelper.setCallback(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fingerprintHelper.setCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        fingerprintHelper.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintHelper.onPause();
    }

    @Override
    public void onFingerprintSucceeded() {
        // Grants access directly through the controller, without a PIN check and without touching
        // the inherited enter count.
        getPinController().onAccessGranted();
        finish();
    }

    @Analytics
    @Override
    public void onFingerprintFailed() {
        SoundService.from(getContext()).play(SoundEffect.error());
        fingerprintHelper.showMessage(getActivity(), getResources().getString(R.string.pin_fingerptint_auth_fail));
        // a detached fragment gets a stub context and logs nothing
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Result", "Failed");
        // Logs only when the context is not an AnalyticsAware, which the stub built above never
        // passes.
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).logEvent("PinEnter_Action", params);
        }
    }

    @Override
    public void onFingerprintError() {
        SoundService.from(getContext()).play(SoundEffect.error());
        // The error sound plays first, then the helper handles the error with the current
        // activity.
        fingerprintHelper.onError(getActivity());
    }
}
