package ru.pelraro;

import android.content.Context;

import java.io.File;

/**
 * Where the attachments of each account are kept once downloaded.
 */
public class AttachmentsStorage {

    private static AttachmentsStorage instance;

    private final File root;

    private AttachmentsStorage(Context context) {
        root = new File(context.getApplicationContext().getCacheDir(), "attachments");
    }

    public static synchronized AttachmentsStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentsStorage(context);
        }
        return instance;
    }

    public File getAccountDirectory(String account) {
        return new File(root, account);
    }
}
