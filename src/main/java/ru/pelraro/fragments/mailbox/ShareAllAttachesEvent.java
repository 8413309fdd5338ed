/*
 * Shares a message's attachments: the save runs into the cache folder, and on success the saved
 * files are offered to other apps through one ACTION_SEND_MULTIPLE intent.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AttachInformation;

/**
 * Shares the attachments of a message with another app: they are saved to the cache first.
 */
public class ShareAllAttachesEvent extends SaveAllAttachesEvent<MailViewFragment> {

    private static final long serialVersionUID = 1L;

    public ShareAllAttachesEvent(MailViewFragment fragment, Collection<? extends AttachInformation> attaches,
                                 String messageId, String accountEmail) {
        super(fragment, attaches, messageId, accountEmail, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccessComplete(MailViewFragment fragment, MailCommand command, String accountEmail) {
        ArrayList<Uri> uris = new ArrayList<>();
        // The OK data of the save is the map of names to files; its values come in HashMap order,
        // not in the attachments' order.
        for (File file : ((Map<String, File>) ((CommandStatus<?>) command.getResult()).getData()).values()) {
            // The authority must match a FileProvider declared by the app, and the file must lie
            // within its configured paths, or getUriForFile throws.
            uris.add(FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName() + ".files", file));
        }
        // The read grant lets the receiving app open the content URIs.
        fragment.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
