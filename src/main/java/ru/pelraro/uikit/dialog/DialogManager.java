package ru.pelraro.uikit.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog whose progress text subclasses may format themselves.
 */
public class DialogManager extends ProgressDialog {

    private static final String NUMBER_FORMAT = "%1d/%2d";

    public DialogManager(Context context, int style) {
        super(context);
        setProgressStyle(style);
    }

    public void setCancelButton(String text, DialogInterface.OnClickListener handler) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, handler);
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        updateProgressNumber();
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        updateProgressNumber();
    }

    /**
     * The text shown beside the bar; by default "progress/max".
     */
    protected String formatProgress(String format, int progress, int max) {
        return String.format(format, progress, max);
    }

    private void updateProgressNumber() {
        // The dialog runs the text through String.format again, so a literal % is doubled.
        setProgressNumberFormat(formatProgress(NUMBER_FORMAT, getProgress(), getMax()).replace("%", "%%"));
    }
}
