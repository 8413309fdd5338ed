package ru.pelraro.ui;

/**
 * Told when an opened message cannot be shown.
 */
public interface MailViewListener {

    void onMessageLoadFailed(String mailMessageId);

    void onMessageAccessDenied(String mailMessageId);
}
