/*
 * Builds CloudSaveDialog instances. The two public factories work out a title and the list of part
 * ids, and the private one packs title, message id and parts into the dialog's arguments.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.res.Resources;
import android.os.Bundle;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Makes the dialog that saves to the cloud all the attachments of a message, or one of them.
 */
public class CloudSaveDialogs {

    public static CloudSaveDialog create(Resources resources, MailMessageContent content) {
        ArrayList<String> parts = new ArrayList<>();
        // Only attachments with the ATTACHMENT disposition are saved, while the plural form of the
        // title is chosen by getAttachCount.
        for (Attach attach : content.getAttachList(Attach.Disposition.ATTACHMENT)) {
            parts.add(attach.getPartId());
        }
        return create(resources.getQuantityString(R.plurals.save_attachments_to_cloud, content.getAttachCount()), content.getId(), parts);
    }

    public static CloudSaveDialog create(Resources resources, Attach attach) {
        // The title is the quantity-1 form followed by a colon, a space and the attachment's full
        // name; the single part id is copied into an ArrayList because the arguments store an
        // ArrayList.
        return create(resources.getQuantityString(R.plurals.save_attachments_to_cloud, 1) + ": " + attach.getFullName(),
                attach.getMessageContent().getId(), new ArrayList<>(Collections.singletonList(attach.getPartId())));
    }

    private static CloudSaveDialog create(String title, String messageId, ArrayList<String> parts) {
        CloudSaveDialog dialog = new CloudSaveDialog();
        Bundle args = new Bundle();
        args.putString(CloudSaveDialog.ARG_TITLE, title);
        args.putString(CloudSaveDialog.ARG_MESSAGE, messageId);
        args.putStringArrayList(CloudSaveDialog.ARG_PARTS, parts);
        dialog.setArguments(args);
        return dialog;
    }
}
