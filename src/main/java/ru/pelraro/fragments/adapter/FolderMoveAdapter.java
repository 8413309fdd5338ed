/*
 * Lists folders as move targets with the folder_move_list_item layout, and disables every folder
 * whose id is among the ids passed to the constructor. The base class calls bindItem and
 * getIconRes with MailBoxFolderEntry, and both cast the entry to MailBoxFolder, so the entries in
 * this list must be MailBoxFolder instances. Rows use a plain FolderViewHolder with no extra
 * views.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.View;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;

public class FolderMoveAdapter extends MailFoldersAdapter {

    /**
     * The private copy of the disabled folder ids that isEnabled checks for each row.
     */
    private final List<Long> selectedIds;

    @Override
    protected int getIconRes(MailBoxFolderEntry entry) {
        // The cast gives the argument the static type MailBoxFolder, so Java picks the more
        // specific protected overload below instead of calling this method again.
        return getIconRes((MailBoxFolder) entry);
    }

    @Override
    protected void bindItem(MailBoxFolderEntry entry, View convertView, int position, FolderViewHolder holder) {
        bindView((MailBoxFolder) entry, convertView, position, holder);
    }

    public FolderMoveAdapter(Context context, List<Long> selectedIds, OnFoldersChangedListener listener) {
        super(context, listener, R.layout.folder_move_list_item);
        // Copied so that later changes to the caller's list do not change which rows are disabled.
        // A null list leaves every row enabled.
        this.selectedIds = new ArrayList<>();
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }
    }

    protected void bindView(MailBoxFolder folder, View convertView, int position, FolderViewHolder holder) {
        super.bindItem(folder, convertView, position, holder);
        // Sets the row view's enabled state to match what isEnabled reports for the same position.
        convertView.setEnabled(isEnabled(position));
    }

    @Override
    public boolean isEnabled(int position) {
        // The long id is boxed to a Long, and contains compares by value. For example, if the
        // selected ids are [5, 9], folder 9 is disabled. The check is a linear scan over the
        // selected ids.
        long id = ((MailBoxFolder) getFolder(position)).getId();
        return !selectedIds.contains(id);
    }

    protected int getIconRes(MailBoxFolder folder) {
        // Uses the dark icon set and has no tests for the virtual flagged, unread or attachments
        // folders, so those fall through to the generic dark folder icon.
        return  folder.isAccessRestricted() ? R.drawable.ic_folder_lock_dark :
                MailBoxFolder.isIncoming(folder) ? R.drawable.ic_folder_inbox_dark :
                        MailBoxFolder.isSpam(folder) ? R.drawable.ic_folder_spam_dark :
                                MailBoxFolder.isSent(folder) ? R.drawable.ic_folder_sent_dark :
                                        MailBoxFolder.isDraft(folder) ? R.drawable.ic_folder_drafts_dark :
                                                MailBoxFolder.isTrash(folder) ? R.drawable.ic_folder_trash_dark :
                                                        MailBoxFolder.isAllMail(folder) ? R.drawable.ic_folder_archive_dark :
                                                                MailBoxFolder.isDiscounts(folder) ? R.drawable.ic_folder_discounts_dark:
                                                                        MailBoxFolder.isMailings(folder) ? R.drawable.ic_folder_mailings_dark :
                                                                                MailBoxFolder.isSocials(folder) ? R.drawable.ic_folder_users_dark :
                                                                                        R.drawable.ic_folder_dark;
    }

    @Override
    protected FolderViewHolder createFolderViewHolder(View view) {
        return new FolderViewHolder();
    }

}
