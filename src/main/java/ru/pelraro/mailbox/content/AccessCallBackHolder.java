package ru.pelraro.mailbox.content;

/**
 * Pairs the screen that shows access errors with the action that asked for the access.
 */
public class AccessCallBackHolder {

    private final AccessibilityErrorDelegate mErrorDelegate;
    private final AccessCallBack mCallBack;

    public AccessCallBackHolder(AccessibilityErrorDelegate errorDelegate, AccessCallBack callBack) {
        mErrorDelegate = errorDelegate;
        mCallBack = callBack;
    }

    public AccessibilityErrorDelegate getErrorDelegate() {
        return mErrorDelegate;
    }

    public AccessCallBack getCallBack() {
        return mCallBack;
    }
}
