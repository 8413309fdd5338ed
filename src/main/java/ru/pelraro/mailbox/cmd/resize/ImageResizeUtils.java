package ru.pelraro.mailbox.cmd.resize;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Sizes and orientation of image files.
 */
public class ImageResizeUtils {

    /**
     * The EXIF orientation of the file; normal when it has none or cannot be read.
     */
    public static int getExifOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * The clockwise turn, in degrees, that shows an image of that EXIF orientation upright.
     */
    public static int getRotationDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least as large as
     * requested.
     */
    public static int calculateInSampleSize(int height, int width, int reqHeight, int reqWidth) {
        int inSampleSize = 1;
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
