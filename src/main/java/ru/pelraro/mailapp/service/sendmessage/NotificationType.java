package ru.pelraro.mailapp.service.sendmessage;

/**
 * The state of sending a message, as the send service reports it.
 */
public enum NotificationType {
    SENDING, SENT, WAITING, ERROR, SKIPPABLE_ERROR, LOGOUT
}
