package ru.pelraro.fragments.adapter;

/**
 * Gives the holder of a shown banner; null once the banner is gone.
 */
public interface AdViewHolderProvider {
    BannersAdapter.BannerHolder getBannerHolder();
}
