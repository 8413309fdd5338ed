/*
 * Does the same copy without a toast: the label resource is resolved only when the long press
 * happens, against the pressed view's context, and returning true marks the long press as handled.
 */
package ru.pelraro.fragments.mailbox;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies a text to the clipboard, under a label, when its view is long-pressed.
 */
public class ClipboardLongClickListener implements View.OnLongClickListener {

    private final int labelRes;
    private final String text;

    public ClipboardLongClickListener(int labelRes, String text) {
        this.labelRes = labelRes;
        this.text = text;
    }

    @Override
    public boolean onLongClick(View view) {
        Context context = view.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(labelRes), text));
        return true;
    }
}
