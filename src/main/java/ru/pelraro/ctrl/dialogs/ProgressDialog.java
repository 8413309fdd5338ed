/*
 * Wraps the platform progress dialog in a dialog fragment, so the message comes from the arguments
 * and the dialog is rebuilt with it after recreation.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Dialog;
import android.os.Bundle;

/**
 * A dialog with a spinner and a message, for work the user waits for.
 */
public class ProgressDialog extends DialogFragmentBase {

    private static final String ARG_MESSAGE = "message";

    public static ProgressDialog newInstance(String message) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
        // Indeterminate: a spinner with no progress value.
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        return dialog;
    }

    public boolean isDialogShowing() {
        // False while the fragment has no dialog, as before onCreateDialog has run.
        return getDialog() != null && getDialog().isShowing();
    }
}
