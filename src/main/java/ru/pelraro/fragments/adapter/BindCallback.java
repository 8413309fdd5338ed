package ru.pelraro.fragments.adapter;

/**
 * Told when a holder H has been bound to its item.
 */
public interface BindCallback<H> {
    void onBind(H holder);
}
