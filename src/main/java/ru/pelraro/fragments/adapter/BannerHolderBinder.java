package ru.pelraro.fragments.adapter;

/**
 * Shows an ad in a banner holder H.
 */
public interface BannerHolderBinder<H> extends ViewHolderBinder<H> {
}
