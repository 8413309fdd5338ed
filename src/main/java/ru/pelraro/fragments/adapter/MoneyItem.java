package ru.pelraro.fragments.adapter;

/**
 * An item of the attachment list of a message being written: a file or a money transfer.
 */
public interface MoneyItem {
}
