package ru.pelraro.mailapp.analytics;

/**
 * Steps of opening the mail list.
 */
public enum MailListUseCase {
    SLIDESTACK_ONCREATE
}
