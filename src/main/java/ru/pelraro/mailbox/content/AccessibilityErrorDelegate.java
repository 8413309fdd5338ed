package ru.pelraro.mailbox.content;

/**
 * The screen side of access errors.
 */
public interface AccessibilityErrorDelegate {

    void onAccessDenied(AccessibilityException error, AccessCallBack callBack);
}
