package ru.pelraro.ctrl.dialogs;

import android.content.res.Resources;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Makes the dialog that saves to the cloud all the attachments of a message, or one of them.
 */
public class CloudSaveDialogs {

    public static CloudSaveDialog create(Resources resources, MailMessageContent content) {
        return create(resources.getQuantityString(R.plurals.save_attachments_to_cloud, content.getAttachCount()));
    }

    public static CloudSaveDialog create(Resources resources, Attach attach) {
        return create(resources.getQuantityString(R.plurals.save_attachments_to_cloud, 1) + ": " + attach.getFullName());
    }

    private static CloudSaveDialog create(String title) {
        CloudSaveDialog dialog = new CloudSaveDialog();
        Bundle args = new Bundle();
        args.putString(CloudSaveDialog.ARG_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }
}
