package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;

import java.io.File;

/**
 * The images loaded from the web, kept in files of the app's cache, one file per address.
 */
public class ImageFileCache {

    public File getFile(Context context, ImageUrlKey key) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, key.getFileName());
    }
}
