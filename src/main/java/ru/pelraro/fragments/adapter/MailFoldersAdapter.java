/*
 * ListView adapter over a list of mail folders that the caller supplies through setFolders. On
 * construction it registers an observer for account, folder and message content changes with the
 * shared CommonDataManager. The observer reloads nothing itself: it only calls the
 * OnFoldersChangedListener, which is expected to fetch folders and call setFolders. Callers must
 * call detach to unregister. Subclasses supply the view holder type and each folder's icon, and
 * may override bindEntry.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.content.res.Resources;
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
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MailFoldersAdapter")
public abstract class MailFoldersAdapter<T extends MailBoxFolderEntry, H extends MailFoldersAdapter.FolderViewHolder> extends BaseAdapter {
    private static final Log log = Log.getLog(MailFoldersAdapter.class);

    public interface OnFoldersChangedListener {
        void onFoldersChanged();
    }

    /**
     * Inner, non-static class so that entry can use the adapter's folder type T.
     */
    protected class FolderViewHolder {
        T entry;
        ImageView icon;
        TextView title;
    }

    /**
     * The observer watches item and directory types for accounts and folders, plus the message
     * directory. onInvalidated ends by calling onChanged, so both events notify the listener.
     */
    private final ResourceObserver observer = new ResourceObserver("vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts",
            "vnd.android.cursor.item/vnd.com.my.mailbox.content.folder",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message") {
        @Override
        public void onChanged() {
            super.onChanged();
            MailFoldersAdapter.this.notifyListener();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            onChanged();
        }
    };
    private final CommonDataManager dataManager;
    private final Context context;
    private final LayoutInflater inflater;
    private final OnFoldersChangedListener listener;
    /**
     * Holds the list passed to setFolders as is, without a copy, and starts empty.
     */
    private List<T> folders;
    private int layoutResId;

    /**
     * The observer is registered here, so every instance needs a matching detach call.
     */
    public MailFoldersAdapter(Context context, OnFoldersChangedListener listener, int layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataManager = CommonDataManager.from(this.context);
        this.dataManager.registerObserver(observer);
        this.folders = new ArrayList<T>();
        this.listener = listener;
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T folder = getFolder(position);
        if (folder != null) {
            if (convertView == null) {
                // Inflating with a null parent means the layout root's own layout params are not
                // applied.
                convertView = inflater.inflate(layoutResId, null);
            }
            // This cast assumes the view's default tag is set only here, to a holder of type H.
            H holder = (H) convertView.getTag();
            if (holder == null) {
                holder = createFolderViewHolder(convertView);
                holder.icon = (ImageView) convertView.findViewById(R.id.left_icon);
                holder.title = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }
            bindEntry(folder, convertView, position, holder);
        }
        convertView.setTag(R.id.folder_list, position);

        return convertView;
    }

    /**
     * Extension point that by default binds the folder as a plain item.
     */
    protected void bindEntry(T folder, View convertView, int position, H holder) {
        bindItem(folder, convertView, position, holder);
    }

    protected void bindItem(T folder, View convertView, int position, H holder) {
        holder.entry = folder;
        applyFolderTag(folder, convertView);

        log.v("Folder set. Name:" + holder.entry.getName() + ", isSubfolder: " + holder.entry.hasParent());
        Resources r = convertView.getResources();
        int padding = r.getDimensionPixelSize(R.dimen.dialog_padding);
        // Subfolders are indented by dialog_padding plus subfolder_padding, with the second value
        // truncated to whole pixels. For example, 16 and 12.5 give 28.
        if (holder.entry.hasParent()) {
            holder.icon.setPadding(padding + (int) context.getResources().getDimension(R.dimen.subfolder_padding), 0, 0, 0);
        } else {
            holder.icon.setPadding(padding, 0, 0, 0);
        }

        holder.icon.setImageResource(getIconRes(folder));

        holder.title.setText(holder.entry.getName(getContext()));
    }

    protected abstract int getIconRes(T folder);

    public Context getContext() {
        return context;
    }

    public CommonDataManager getDataManager() {
        return dataManager;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    /**
     * Stops change notifications. The adapter can still be used, but the listener no longer hears
     * about data changes.
     */
    public void detach() {
        dataManager.unregisterObserver(observer);
    }

    public void notifyListener() {
        listener.onFoldersChanged();
    }

    /**
     * Replaces the list reference and asks attached views to refresh.
     */
    public void setFolders(List<T> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public T getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions yield -1.
        return (position < folders.size()) ? getFolder(position).getId() : -1L;
    }

    /**
     * Tags the row view with a string naming the folder kind. Checks run in order and the first
     * match wins, so a folder matching several kinds gets the earliest one, and the usual-folder
     * tag is the fallback.
     */
    protected void applyFolderTag(T folder, View rootView) {
        if (MailBoxFolder.isIncoming(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_inbox_folder));
        } else if (MailBoxFolder.isDraft(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_drafts_folder));
        } else if (MailBoxFolder.isSent(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_sent_folder));
        } else if (MailBoxFolder.isSpam(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_spam_folder));
        } else if (MailBoxFolder.isTrash(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_trash_folder));
        } else if (MailBoxFolder.isAllMail(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_all_mail_folder));
        } else if (MailBoxFolder.isVirtualFlagged(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_flagged_folder));
        } else if (MailBoxFolder.isVirtualUnread(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_unread_folder));
        } else if (MailBoxFolder.isVirtualWithAttachments(folder)) {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_with_attachments_folder));
        } else {
            rootView.setTag(R.id.folder_tag_key, context.getString(R.string.tag_usual_folder));
        }
    }

    protected abstract H createFolderViewHolder(View v);
}
