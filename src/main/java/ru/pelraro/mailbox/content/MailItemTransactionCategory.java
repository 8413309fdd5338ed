package ru.pelraro.mailbox.content;

/**
 * The category of a transactional e-mail.
 */
public enum MailItemTransactionCategory {
    REGISTRATION, TRAVEL, ORDER, FINANCE, EVENT
}
