package ru.pelraro.mailbox.content;

/**
 * The action an access check runs for; told when the access is refused.
 */
public interface AccessCallBack {

    /**
     * Returns whether the action counts as cancelled.
     */
    boolean onCancelled();
}
