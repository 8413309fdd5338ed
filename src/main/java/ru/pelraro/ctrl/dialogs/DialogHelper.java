package ru.pelraro.ctrl.dialogs;

/**
 * The parties of the app's dialogs.
 */
public class DialogHelper {

    /**
     * The screen that receives the results of dialogs.
     */
    public interface DialogHost {
    }
}
