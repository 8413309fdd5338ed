/*
 * A BaseAdapter for the folder settings list. Each row shows a folder icon and name, plus edit and
 * delete buttons that appear only when isDeletable allows it. The two click listeners given to the
 * constructor are shared by every row's buttons. Each button carries its MailBoxFolder as its tag,
 * so a listener reads the folder from the clicked view. The row view is also tagged with its
 * position under the key R.id.folder_list.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;

public class FolderSettingsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Starts empty, so getCount is 0 before setFolders is called. setFolders replaces the whole
     * reference.
     */
    private List<MailBoxFolder> folders;

    private final View.OnClickListener onFolderClick;
    private final View.OnClickListener onFolderDelete;

    public FolderSettingsAdapter(Context context, View.OnClickListener onFolderClick,
                                 View.OnClickListener onFolderDelete) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.folders = new ArrayList<MailBoxFolder>();
        this.onFolderClick = onFolderClick;
        this.onFolderDelete = onFolderDelete;
    }

    public void setFolders(List<MailBoxFolder> folders) {
        // Stores the list as given, so later changes to the caller's list show up in the next
        // getView and in hasSubfolders.
        this.folders = folders;
    }

    public List<MailBoxFolder> getFolders() {
        return folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public MailBoxFolder getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the folder id, so it stays tied to the folder rather than to its position.
        return folders.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MailBoxFolder element = getFolder(position);
        if (element != null) {
            // A holder is built only when a view is inflated. It is kept as the view's untagged
            // tag, and recycled views reuse it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.folder_settings_list_item, null);
                final SettingsHolder folderHolder =
                        new SettingsHolder((ImageView) convertView.findViewById(R.id.left_icon),
                                (TextView) convertView.findViewById(R.id.text),
                                convertView.findViewById(R.id.edit),
                                convertView.findViewById(R.id.delete));

                convertView.setTag(folderHolder);
            }
            bindView(element, (SettingsHolder) convertView.getTag(), position);
        }
        // The keyed tag lives apart from the untagged tag that holds the SettingsHolder, so the
        // two do not overwrite each other.
        convertView.setTag(R.id.folder_list, position);

        return convertView;
    }

    protected void bindView(final MailBoxFolder element, SettingsHolder folderHolder, int position) {
        // Subfolders are indented by left padding on the icon. The padding is reset to 0 for other
        // folders because a recycled row may have been indented.
        if (element.isSubFolder()) {
            final int padding = (int) context.getResources().getDimension(R.dimen.subfolder_padding);
            folderHolder.icon.setPadding(padding, 0, 0, 0);
        } else {
            folderHolder.icon.setPadding(0, 0, 0, 0);
        }

        folderHolder.icon.setImageResource(getIconRes(element));
        folderHolder.nameView.setText(element.getName(context));
        final View editButton = folderHolder.editButton;
        // The edit and delete buttons share the same visibility test. Each button's tag is
        // replaced with the folder currently bound, so the shared listeners act on the right
        // folder.
        editButton.setVisibility(isDeletable(element) ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(onFolderClick);
        editButton.setTag(element);

        final View deleteButton = folderHolder.deleteButton;
        deleteButton.setVisibility(isDeletable(element) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(onFolderDelete);
        deleteButton.setTag(element);

    }

    /**
     * Works like the move-target icon chain. Restricted folders get the lock icon first, and
     * unmatched folders get the generic dark icon.
     */
    protected int getIconRes(MailBoxFolder folder) {
        return folder.isAccessRestricted() ? R.drawable.ic_folder_lock_dark :
                MailBoxFolder.isIncoming(folder) ? R.drawable.ic_folder_inbox_dark :
                        MailBoxFolder.isSpam(folder) ? R.drawable.ic_folder_spam_dark :
                                MailBoxFolder.isSent(folder) ? R.drawable.ic_folder_sent_dark :
                                        MailBoxFolder.isDraft(folder) ? R.drawable.ic_folder_drafts_dark :
                                                MailBoxFolder.isTrash(folder) ? R.drawable.ic_folder_trash_dark :
                                                        MailBoxFolder.isAllMail(folder) ? R.drawable.ic_folder_archive_dark :
                                                                MailBoxFolder.isDiscounts(folder) ? R.drawable.ic_folder_discounts_dark :
                                                                        MailBoxFolder.isMailings(folder) ? R.drawable.ic_folder_mailings_dark :
                                                                                MailBoxFolder.isSocials(folder) ? R.drawable.ic_folder_users_dark :
                                                                                        R.drawable.ic_folder_dark;
    }

    // Folders with these fixed ids, the outbox, restricted folders and folders with subfolders get no edit or delete button
    private boolean isDeletable(MailBoxFolder element) {
        // hasSubfolders scans the whole list, and this method runs twice per row, once for each
        // button. For example, folder 10 shows no buttons if any folder in the list has parentId
        // 10.
        return element.getId() != MailBoxFolder.INBOX && element.getId() != MailBoxFolder.SENT &&
                element.getId() != MailBoxFolder.DRAFTS && element.getId() != MailBoxFolder.SPAM &&
                element.getId() != MailBoxFolder.TRASH &&
                element.getId() != MailBoxFolder.ALL_MAIL && !MailBoxFolder.isOutbox(element.getId())
                && !element.isAccessRestricted() && !hasSubfolders(element.getId());
    }

    /**
     * True as soon as any folder in the current list names parentId as its parent. An empty list
     * gives false.
     */
    private boolean hasSubfolders(long parentId) {
        for (MailBoxFolder folder : folders) {
            if (folder.getParentId() == parentId) {
                return true;
            }
        }

        return false;
    }

    static class SettingsHolder {
        private ImageView icon;
        private TextView nameView;
        private View editButton;
        private View deleteButton;

        public SettingsHolder(ImageView icon, TextView nameView, View editButton, View deleteButton) {
            this.icon = icon;
            this.nameView = nameView;
            this.editButton = editButton;
            this.deleteButton = deleteButton;
        }

    }
}
