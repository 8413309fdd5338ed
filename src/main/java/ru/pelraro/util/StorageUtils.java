package ru.pelraro.util;

import java.io.File;

/**
 * Storage space.
 */
public class StorageUtils {

    /**
     * The bytes free for the app on the volume of the file.
     */
    public static long getAvailableSize(File file) {
        return file.getUsableSpace();
    }
}
