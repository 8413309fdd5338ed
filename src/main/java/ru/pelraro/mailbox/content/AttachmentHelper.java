package ru.pelraro.mailbox.content;

import android.content.Context;

import java.io.File;

/**
 * Where attachment files are kept on the device.
 */
public class AttachmentHelper {

    /**
     * The file a prefetched attachment is downloaded to: in the cache, under the prefetch folder,
     * the account, the message and the part, with the attachment's own name.
     */
    public static String getAttachPrefetchLocalPath(Context context, String login, String prefetchFolder,
                                                    String accountName, Attach attach) {
        MailMessageContent content = attach.getMessageContent();
        File dir = new File(new File(context.getCacheDir(), prefetchFolder), accountName);
        dir = new File(new File(dir, content == null ? "" : String.valueOf(content.getId())), attach.getPartId());
        return new File(dir, attach.getFullName()).getPath();
    }
}
