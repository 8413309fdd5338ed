/*
 * Shows the dialog in a bare activity and reads the platform progress-number text after each
 * update. It checks the number for a KB value and an MB value, then presses the negative button
 * and checks that the cancel listener was called.
 */
package ru.pelraro.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The upload progress dialog shows the bytes sent in KB or MB and has a cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSendingProgressDialogTest {

    @Test
    public void showsSizeAndCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicBoolean cancelled = new AtomicBoolean();
        FileSendingProgressDialog dialog = new FileSendingProgressDialog(activity, "Sending", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                cancelled.set(true);
            }
        });
        dialog.show();
        // The maximum is 4 MB = 4194304 bytes; the number text below shows only the progress, not
        // progress over this maximum.
        dialog.setMax(4 * 1024 * 1024);
        dialog.setProgress(1536);
        // The number text is refreshed through the main looper, so it must be idled before the
        // text is read.
        shadowOf(getMainLooper()).idle();
        // 1536 / 1024 = 1.5, so values under a megabyte are shown in KB with one decimal.
        assertEquals("1.5 KB", number(dialog));
        dialog.setProgress(3 * 1024 * 1024);
        shadowOf(getMainLooper()).idle();
        // 3145728 / 1048576 = 3 exactly, shown without a decimal part.
        assertEquals("3 MB", number(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(cancelled.get());
    }

    private static String number(FileSendingProgressDialog dialog) {
        // progress_number is the id of the platform's own text view in the progress dialog layout,
        // so it is looked up in the "android" package.
        int id = dialog.getContext().getResources().getIdentifier("progress_number", "id", "android");
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
