/*
 * Holds a label resource, the text and a toast resource until perform is called; perform resolves
 * the label against the context it is given, puts the text on the clipboard as plain text and then
 * shows the toast briefly.
 */
package ru.pelraro.fragments.mailbox;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Copies a text to the clipboard under a label and tells it with a toast.
 */
public class ClipboardCopyAction {

    private final int labelRes;
    private final String text;
    private final int toastRes;

    public ClipboardCopyAction(int labelRes, String text, int toastRes) {
        this.labelRes = labelRes;
        this.text = text;
        this.toastRes = toastRes;
    }

    public void perform(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(labelRes), text));
        Toast.makeText(context, toastRes, Toast.LENGTH_SHORT).show();
    }
}
