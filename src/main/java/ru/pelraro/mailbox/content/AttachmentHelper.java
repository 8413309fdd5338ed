package ru.pelraro.mailbox.content;

import android.content.Context;

import android.text.format.Formatter;

import java.io.File;
import java.util.List;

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

    /**
     * "3 attachments, 12 KB": the count given and the size of the listed files.
     */
    public static String getAttachmentsLabelText(Context context, int count, List<?> attachments) {
        long size = 0;
        for (Object attachment : attachments) {
            if (attachment instanceof AttachInformation) {
                size += ((AttachInformation) attachment).getFileSizeInBytes();
            }
        }
        return context.getResources().getQuantityString(com.my.mail.R.plurals.attachments_label, count, count,
                Formatter.formatShortFileSize(context, size));
    }
}
