/*
 * Saves a message's attachments to a folder as one background command. access submits a
 * SaveCommand with this event as its callback. The command loads each attachment through the
 * mailbox transport, one after another, and copies the loaded file into the target folder.
 * onComplete then finishes the event and reports the outcome. The attachment list, message id,
 * account and folder are fixed at construction, and the inner command reads them through the
 * enclosing instance. Subclasses change what follows a success by overriding onSuccessComplete.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.my.mail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import ru.pelraro.FileStorage;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.attach.LoadedAttach;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Saves attachments of a message into a folder (the cache when none is given), once the storage
 * permission is granted. The command's OK data maps each file name to its saved file.
 */
public class SaveAllAttachesEvent<T extends AccessibleFragment> extends PermissionCheckEvent<T> {

    private static final long serialVersionUID = 1L;

    private final ArrayList<AttachInformation> attaches;
    private final String messageId;
    private final String accountEmail;
    /**
     * Target directory path; null means the app's cache directory, and in that case no success
     * toast is shown.
     */
    private final String folder;

    public SaveAllAttachesEvent(T fragment, Collection<? extends AttachInformation> attaches, String messageId,
                                String accountEmail, String folder) {
        super(fragment);
        // Copied into a new ArrayList, so later changes to the caller's collection do not reach
        // the command.
        this.attaches = new ArrayList<AttachInformation>(attaches);
        this.messageId = messageId;
        this.accountEmail = accountEmail;
        this.folder = folder;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // Runs first; if it throws, nothing is submitted.
        super.access(holder);
        Context context = getAppContextOrThrow();
        CommonDataManager dataManager = getDataManagerOrThrow();
        File target = folder == null ? FileStorage.from(context).getCacheDir() : new File(folder);
        dataManager.submitRequest(new SaveCommand(context, dataManager.getMailboxContext(), target), this);
    }

    @Override
    public void onComplete(T fragment, MailCommand command) {
        // The event is completed before the result is looked at, on success and failure alike; the
        // failure toast is skipped when the fragment is no longer added.
        onEventComplete();
        if (CommandStatusHelper.statusOK(command.getResult())) {
            onSuccessComplete(fragment, command, accountEmail);
        } else if (fragment.isAdded()) {
            Toast.makeText(fragment.getContext(), R.string.attachments_not_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells where the files were saved.
     */
    public void onSuccessComplete(T fragment, MailCommand command, String accountEmail) {
        // Shown only for an explicit folder; a save into the cache tells the user nothing here.
        if (fragment.isAdded() && folder != null) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.file_saved_in_folder, folder),
                    Toast.LENGTH_LONG).show();
        }
    }

    private class SaveCommand extends MailCommand<File, CommandStatus<?>> {
        private final Context context;
        private final MailboxContext mailboxContext;

        SaveCommand(Context context, MailboxContext mailboxContext, File target) {
            // The target folder becomes the command's params, and getParams() reads it back when
            // each file is placed.
            super(target);
            this.context = context;
            this.mailboxContext = mailboxContext;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getCommandGroupExecutor();
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext commandContext) {
            HashMap<String, File> saved = new HashMap<>();
            try {
                for (AttachInformation attach : attaches) {
                    // Attachment information that is not an Attach is skipped and does not appear
                    // in the result map.
                    if (!(attach instanceof Attach)) {
                        continue;
                    }
                    // Each load is run and waited for with get() before the next one starts, so
                    // attachments are saved one by one.
                    Object status = mailboxContext.getTransport().createLoadAttachCmd(context, mailboxContext, accountEmail,
                            messageId, (Attach) attach, null).execute(commandContext).get();
                    // The first status other than OK ends the whole save and is returned as it is;
                    // files already copied stay in the folder.
                    if (!(status instanceof CommandStatus.OK)) {
                        return (CommandStatus<?>) status;
                    }
                    // Named by the attachment's full name inside the target folder, so
                    // "report.pdf" lands at target/report.pdf.
                    File file = new File(getParams(), attach.getFullName());
                    copy(((LoadedAttach) ((CommandStatus<?>) status).getData()).getFile(), file);
                    saved.put(attach.getFullName(), file);
                }
                return new CommandStatus.OK<>(saved);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the interrupted get() cleared, and reports the
                // save as cancelled.
                Thread.currentThread().interrupt();
                return new CommandStatus.CANCELLED<>(e);
            } catch (ExecutionException | IOException e) {
                return new CommandStatus.ERROR<>(e);
            }
        }

        private void copy(File from, File to) throws IOException {
            // Creates the target folder if needed; if it still does not exist, opening the output
            // stream fails with an IOException.
            to.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; each pass copies
                // at most 8192 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
