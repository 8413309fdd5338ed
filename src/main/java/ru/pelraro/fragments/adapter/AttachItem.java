package ru.pelraro.fragments.adapter;

/**
 * An item of a message's attachment list: a file, a link, a cloud file or a money transfer.
 */
public interface AttachItem extends MoneyItem {
}
