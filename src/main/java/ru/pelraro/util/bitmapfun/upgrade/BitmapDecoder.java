package ru.pelraro.util.bitmapfun.upgrade;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ru.pelraro.mailbox.cmd.resize.ImageResizeUtils;
import ru.pelraro.util.DecodeBitmapFileMemoryError;

/**
 * Decodes image files no larger than needed.
 */
public class BitmapDecoder {

    /**
     * The image of the file sampled down to about the requested size; null when it is no image.
     * Out of memory, it throws a HolderException whose builder describes the decode.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ImageResizeUtils.calculateInSampleSize(options.outHeight, options.outWidth, reqHeight, reqWidth);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            throw new DecodeBitmapFileMemoryError.HolderException(new DecodeBitmapFileMemoryError.Builder(e).setFile(new File(path))
                    .setSizes(options.outHeight, options.outWidth, options.inSampleSize, reqHeight, reqWidth));
        }
    }
}
