package ru.pelraro.mailbox.content.impl;

import android.database.DataSetObserver;

import java.util.Arrays;
import java.util.List;

/**
 * Told when stored data of one of the given content types changes, for example
 * "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder" for the folders.
 */
public class ResourceObserver extends DataSetObserver {

    private final List<String> mMimeTypes;

    public ResourceObserver(String... mimeTypes) {
        mMimeTypes = Arrays.asList(mimeTypes);
    }

    boolean isObserving(String mimeType) {
        return mMimeTypes.contains(mimeType);
    }
}
