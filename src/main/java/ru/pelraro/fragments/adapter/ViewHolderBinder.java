package ru.pelraro.fragments.adapter;

import android.support.annotation.NonNull;

/**
 * Shows an item in a holder H.
 */
public interface ViewHolderBinder<H> {

    void bind(@NonNull H holder);
}
