package ru.pelraro.mailbox.content;

/**
 * The access to the data manager of the application.
 */
public class DataManagerAccess {

    /**
     * The data manager cannot be reached, for example because the screen it is asked from is gone.
     */
    public static class DataManagerNotReadyException extends AccessibilityException {

        public DataManagerNotReadyException() {
            super("The data manager is not ready");
        }
    }
}
