package ru.pelraro;

import android.content.Context;

import java.io.File;

/**
 * The app's own files.
 */
public class FileStorage {

    private final Context context;

    private FileStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileStorage from(Context context) {
        return new FileStorage(context);
    }

    /**
     * The folder of files that may be thrown away, such as images saved to be shared.
     */
    public File getCacheDir() {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
