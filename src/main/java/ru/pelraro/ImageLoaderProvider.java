/*
 * Returns the same provider from every from call, ignoring the context. Its single ImageFileCache
 * is created along with it when the class loads.
 */
package ru.pelraro;

import android.content.Context;

import ru.pelraro.util.bitmapfun.upgrade.ImageFileCache;

/**
 * Gives the app's image cache.
 */
public class ImageLoaderProvider {

    private static final ImageLoaderProvider INSTANCE = new ImageLoaderProvider();

    private final ImageFileCache imageFileCache = new ImageFileCache();

    public static ImageLoaderProvider from(Context context) {
        return INSTANCE;
    }

    public ImageFileCache getImageFileCache() {
        return imageFileCache;
    }
}
