package ru.pelraro.uikit.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog.
 */
public class DialogManager extends ProgressDialog {

    public DialogManager(Context context, int style) {
        super(context, style);
    }
}
