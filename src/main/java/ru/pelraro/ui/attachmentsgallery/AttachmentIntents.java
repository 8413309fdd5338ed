package ru.pelraro.ui.attachmentsgallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The intents that hand a saved file, of a MIME type, to another app: to share it or to open it.
 */
public class AttachmentIntents {

    private final Context context;
    private final String mimeType;

    public AttachmentIntents(Context context, String mimeType) {
        this.context = context;
        this.mimeType = mimeType;
    }

    public Intent createShareIntent(File file) {
        return new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uriOf(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public Intent createOpenIntent(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uriOf(file), mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
    }
}
