/*
 * Gives the public Downloads folder for files the user saves. from(context) builds a new instance
 * on each call and keeps only the application context.
 */
package ru.pelraro;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where files the user saves go.
 */
public class StorageLocations {

    private final Context context;

    private StorageLocations(Context context) {
        this.context = context.getApplicationContext();
    }

    public static StorageLocations from(Context context) {
        return new StorageLocations(context);
    }

    /**
     * The public Downloads folder.
     */
    public File getDownloadsDir() {
        // The result does not depend on the stored context.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
