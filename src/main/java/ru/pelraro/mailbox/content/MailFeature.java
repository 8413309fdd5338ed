package ru.pelraro.mailbox.content;

/**
 * Capabilities that depend on the account.
 */
public enum MailFeature {
    REDIRECT_MAIL, SAVE_TO_CLOUD, UNSUBSCRIBE_MAIL, SMART_REPLY, NULL_WEBVIEW_BASE_URL
}
