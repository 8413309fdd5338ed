package ru.pelraro.mailapp.analytics;

/**
 * Steps of opening a message.
 */
public enum MailViewUseCase {
    MAILVIEWFRAGMENT_CREATE,
    MESSAGE_CONTENT_LOADED,
    CONTENT_IS_APPEARED
}
