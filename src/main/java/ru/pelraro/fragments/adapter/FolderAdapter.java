/*
 * Binds folder entries to rows of the folder_list_item layout on top of MailFoldersAdapter. The
 * base class builds holders through createFolderViewHolder and binds rows through bindItem.
 * bindItem hands off to bindView, which runs the base binding first and then adds this list's own
 * state: it highlights and bolds the folder whose id matches the data manager's current folder id,
 * and it chooses between an unread counter and a clean button by folder kind. It also shows spacer
 * placeholders on the first and last rows. A click on the clean button passes the row's entry to
 * the FolderClickListener given to the constructor.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.uikit.view.HightLightedLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailFoldersAdapter", logLevel = Level.V)
public class FolderAdapter extends MailFoldersAdapter {

    private static final Log LOG = Log.getLog(FolderAdapter.class);
    /**
     * May be null. Only the clean button uses it, and the null check happens at click time.
     */
    private final FolderClickListener<MailBoxFolderEntry> clickListener;

    @Override
    protected FolderViewHolder createFolderViewHolder(View view) {
        // bindItem casts the holder back to FolderHolder, so the holder made here has to come from
        // createHolder.
        return createHolder(view);
    }

    @Override
    protected void bindItem(MailBoxFolderEntry entry,
                            View convertView, int position, FolderViewHolder holder) {
        // The cast holds because createFolderViewHolder builds every holder through createHolder.
        bindView(entry, convertView, position, (FolderHolder) holder);
    }

    public FolderAdapter(Context context,
                         FolderClickListener<MailBoxFolderEntry> clickListener, 
                         OnFoldersChangedListener changeListener) {
        super(context, changeListener, R.layout.folder_list_item);
        this.clickListener = clickListener;
    }

    @Override
    public void setFolders(List folders) {
        super.setFolders(folders);
    }

    protected void bindView(final MailBoxFolderEntry entry, View convertView, int position, FolderHolder holder) {
        // The base binding runs first, so the highlight, typeface and visibility set below take
        // precedence for this row. Each of them is set on every bind, so a recycled row keeps
        // nothing from the folder it showed before.
        super.bindItem(entry, convertView, position, holder);
        final boolean isCurrent = entry.getId() == getDataManager().getCurrentFolderId();
        holder.nameView.setHighlighted(isCurrent);
        holder.rootLayout.setHighlighted(isCurrent);

        holder.nameView.setTypeface(isCurrent ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        bindCounters(entry, holder);

        // The padding sizes only decide whether each placeholder is visible; their pixel values
        // are never applied. With 5 folders, row 0 shows only the top placeholder and row 4 only
        // the bottom one. A list with a single row shows both.
        int topPadding = getTopPadding(position);
        int bottomPadding = getBottomPadding(position);
        holder.topPlaceholder.setVisibility(topPadding == 0 ? View.GONE : View.VISIBLE);
        holder.bottomPlaceholder.setVisibility(bottomPadding == 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * Non-zero only for row 0, where it is the dialog_padding dimension in pixels. If that
     * dimension were 0, the top placeholder would stay hidden.
     */
    private int getTopPadding(int position) {
        return position == 0 ? getContext().getResources().getDimensionPixelSize
                (R.dimen.dialog_padding) : 0;
    }

    private int getBottomPadding(int position) {
        // Non-zero only for the last row, at getCount() - 1. When the list has one row, that is
        // also row 0.
        return position == getCount() - 1 ? getContext().getResources().getDimensionPixelSize
                (R.dimen.dialog_padding) : 0;
    }

    /**
     * Uses three cases. All Mail shows neither widget. Trash and Spam show the clean button
     * instead of a counter. Every other folder shows the unread counter. Each branch hides
     * whichever widget it does not use.
     */
    private void bindCounters(final MailBoxFolderEntry entry, FolderHolder holder) {
        holder.counterView.setHighlighted(entry.getId() == getDataManager().getCurrentFolderId());
        if (MailBoxFolder.isAllMail(entry)) {
            holder.cleanButton.setVisibility(View.GONE);
            holder.counterView.setVisibility(View.GONE);
        } else if (MailBoxFolder.isTrash(entry) || MailBoxFolder.isSpam(entry)) {
            holder.counterView.setVisibility(View.GONE);
            bindMessagesButton(entry, holder.cleanButton);
        } else {
            holder.cleanButton.setVisibility(View.GONE);
            bindUnreadCount(entry, holder.counterView);
        }
    }

    private void bindMessagesButton(final MailBoxFolderEntry entry, final TextView cleanButton) {
        // The button depends on the folder's total message count, not its unread count. The
        // listener is replaced on every bind and captures this entry, so a click always reports
        // the folder the row currently shows.
        if (entry.getMessagesCount() > 0) {
            cleanButton.setVisibility(View.VISIBLE);
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(entry);
                    }
                }
            });
        } else {
            cleanButton.setVisibility(View.GONE);
        }
    }

    private void bindUnreadCount(MailBoxFolderEntry entry, TextView counterTextView) {
        // A count of zero or less hides the counter, so no "0" badge appears.
        int unreadCount = entry.getUnreadMessagesCount();
        if (unreadCount > 0) {
            counterTextView.setText(String.valueOf(unreadCount));
            counterTextView.setVisibility(View.VISIBLE);
        } else {
            counterTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getIconRes(MailBoxFolderEntry entry) {
        // The first test that matches wins. The access-restricted check comes before every folder
        // kind, so a restricted folder always gets the lock icon. A folder that matches none of
        // the tests gets the generic folder icon.
        return  entry.isAccessRestricted() ? R.drawable.ic_folder_lock :
                        MailBoxFolder.isIncoming(entry) ? R.drawable.ic_folder_inbox :
                                MailBoxFolder.isSpam(entry) ? R.drawable.ic_folder_spam :
                                       MailBoxFolder.isSent(entry) ? R.drawable.ic_folder_sent :
                                               MailBoxFolder.isDraft(entry) ? R.drawable.ic_folder_drafts :
                                                       MailBoxFolder.isTrash(entry) ? R.drawable.ic_folder_trash :
                                                               MailBoxFolder.isAllMail(entry) ? R.drawable.ic_folder_archive :
                                                                        MailBoxFolder.isVirtualFlagged(entry) ? R.drawable.ic_folder_flagged :
                                                                               MailBoxFolder.isVirtualUnread(entry) ? R.drawable.ic_folder_unread :
                                                                                        MailBoxFolder.isVirtualWithAttachments(entry) ? R.drawable.ic_folder_attachments :
                                                                                                MailBoxFolder.isDiscounts(entry) ? R.drawable.ic_folder_discounts :
                                                                                                      MailBoxFolder.isMailings(entry) ? R.drawable.ic_folder_mailings :
                                                                                                              MailBoxFolder.isSocials(entry) ? R.drawable.ic_folder_users
                                                                                                                      : R.drawable.ic_folder;
    }


    /**
     * The hook that createFolderViewHolder uses to build row holders.
     */
    protected FolderHolder createHolder(View view) {
        return new FolderHolder(view);
    }

    /**
     * Looks up the row's views once per inflated row view. The casts assume the layout ids point
     * to views of these types.
     */
    public final class FolderHolder extends FolderViewHolder {

        private final HightLightedLayout rootLayout;
        private final HighlightedTextView nameView;
        private final HighlightedTextView counterView;
        private final TextView cleanButton;
        private final View topPlaceholder;
        private final View bottomPlaceholder;

        public FolderHolder(View view) {
            rootLayout = (HightLightedLayout) view.findViewById(R.id.highlighted_root_view);
            nameView = (HighlightedTextView) view.findViewById(R.id.text);
            counterView = (HighlightedTextView) view.findViewById(R.id.counter);
            cleanButton = (TextView) view.findViewById(R.id.button_clean);
            topPlaceholder = view.findViewById(R.id.top_placeholder);
            bottomPlaceholder = view.findViewById(R.id.bottom_placeholder);
        }
    }

    /**
     * Receives the entry whose clean button was tapped.
     */
    public interface FolderClickListener<T extends MailBoxFolderEntry>{

        void onItemClick(T item);

    }
}
