/*
 * Maps each account to its own folder under "attachments" in the app's internal cache directory.
 * getInstance builds a new object on every call, and no folder is created on disk here.
 */
package ru.pelraro;

import android.content.Context;

import java.io.File;

/**
 * Where the attachments of each account are kept once downloaded.
 */
public class AttachmentsStorage {

    private final File root;

    private AttachmentsStorage(Context context) {
        root = new File(context.getApplicationContext().getCacheDir(), "attachments");
    }

    public static AttachmentsStorage getInstance(Context context) {
        return new AttachmentsStorage(context);
    }

    public File getAccountDirectory(String account) {
        // The account string becomes the folder name exactly as given.
        return new File(root, account);
    }
}
