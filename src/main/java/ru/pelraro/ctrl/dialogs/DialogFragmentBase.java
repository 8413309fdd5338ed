/*
 * Lets dialogs deliver a result the way a launched activity would. setTarget records a target
 * fragment and request code with the fragment framework, while setRequestCode keeps a code in the
 * arguments for dialogs without a target. sendResult chooses between these two paths.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * The app's dialogs: each gives its result, under its request code, to its target fragment, or
 * else to the screen's fragments that handle it (their onActivityResult) and to the screen.
 */
public abstract class DialogFragmentBase extends DialogFragment {

    private static final String ARG_REQUEST_CODE = "dialog_request_code";

    public void setTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    public void setRequestCode(RequestCode requestCode) {
        setRequestCode(requestCode.id());
    }

    protected void setRequestCode(int requestCode) {
        // Reuses any existing arguments, so call this after setArguments; a later setArguments
        // replaces the bundle and drops the code.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        setArguments(args);
    }

    protected int getRequestCode() {
        // Without arguments, or without a stored code, this is 0.
        return getArguments() == null ? 0 : getArguments().getInt(ARG_REQUEST_CODE);
    }

    protected void sendResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        // A target takes precedence: only the target is called, with the code given to setTarget,
        // and no other fragment or the screen receives the result.
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        } else if (getFragmentManager() != null && getArguments() != null) {
            int requestCode = getArguments().getInt(ARG_REQUEST_CODE);
            // Every other added fragment in the same manager receives the result whatever it was
            // waiting for, so receivers must check the request code.
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment != this && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            if (getActivity() instanceof DialogHelper.DialogHost) {
                ((DialogHelper.DialogHost) getActivity()).onDialogResult(requestCode, resultCode, data);
            }
        }
    }
}
