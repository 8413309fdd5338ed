package ru.pelraro.mailbox.content;

/**
 * Gives the delegate that shows the access errors of its actions.
 */
public interface AccessibilityErrorDelegateFactory {

    AccessibilityErrorDelegate createDelegate();
}
