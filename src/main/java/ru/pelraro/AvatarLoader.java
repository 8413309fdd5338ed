package ru.pelraro;

import android.content.Context;

import ru.pelraro.util.bitmapfun.upgrade.ImageLoader;

/**
 * Loads the pictures of the app's lists.
 */
public class AvatarLoader {

    private static final ImageLoader IMAGE_LOADER = new ImageLoader();

    private AvatarLoader() {
    }

    public static AvatarLoader from(Context context) {
        return new AvatarLoader();
    }

    public ImageLoader getImageLoader() {
        return IMAGE_LOADER;
    }

    public ImageLoader getDefaultImageLoader() {
        return IMAGE_LOADER;
    }
}
