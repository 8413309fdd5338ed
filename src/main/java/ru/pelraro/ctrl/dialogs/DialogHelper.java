package ru.pelraro.ctrl.dialogs;

import android.content.Intent;

/**
 * The parties of the app's dialogs.
 */
public class DialogHelper {

    /**
     * The screen that receives the results of dialogs.
     */
    public interface DialogHost {

        /**
         * A dialog of the screen, with no target fragment, gave its result under the request code.
         */
        void onDialogResult(int requestCode, int resultCode, Intent data);
    }
}
