package ru.pelraro.ctrl.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * Asks to save attachments to the cloud; the answer goes to the result target under its request
 * code.
 */
public class CloudSaveDialog extends DialogFragmentBase {

    static final String ARG_TITLE = "title";

    public void setResultTarget(Fragment target, RequestCode requestCode) {
        setTarget(target, requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(getArguments().getString(ARG_TITLE)).create();
    }
}
