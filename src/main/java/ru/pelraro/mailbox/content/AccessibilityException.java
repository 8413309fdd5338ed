package ru.pelraro.mailbox.content;

/**
 * Thrown when an action may not run now: its screen is gone, the data is not reachable or a check
 * of the account, folder or permissions failed.
 */
public class AccessibilityException extends Exception {

    public AccessibilityException(String message) {
        super(message);
    }
}
