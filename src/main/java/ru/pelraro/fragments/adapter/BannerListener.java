package ru.pelraro.fragments.adapter;

/**
 * The adapter of the banners of a list (see AdapterController).
 */
public interface BannerListener {
}
