package ru.pelraro.filemanager.thumbsource;

import android.graphics.BitmapFactory;

/**
 * Checks on the bounds read from an image file.
 */
public class BitmapDecodeUtils {

    /**
     * Whether the bounds pass found an image to decode.
     */
    public static boolean canDecode(BitmapFactory.Options options) {
        return options.outWidth > 0 && options.outHeight > 0 && options.inSampleSize > 0;
    }
}
