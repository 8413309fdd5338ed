/*
 * The drawer is driven by a MailboxViewPresenter made in onActivityCreated, which receives this
 * fragment twice, as MailboxPresenter and as the view callbacks, and works through the overridden
 * methods here. Server work (refreshing folders, clearing a folder) goes through CommonDataManager
 * with a TaskCallback. pendingTasks counts the requests in flight, and the progress view stays
 * shown until the count is back at zero. shownLogin lets onFoldersChanged tell a change of account
 * from a change of that account's data. Folder names from each load are published into the static
 * folderNames map, which FoldersState reads.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.fragments.adapter.FolderAdapter;
import ru.pelraro.fragments.adapter.FoldersAdapter;
import ru.pelraro.fragments.adapter.MailFoldersAdapter;
import ru.pelraro.fragments.adapter.MailboxListItem;
import ru.pelraro.fragments.mailbox.newmail.filepicker.MailboxPresenter;
import ru.pelraro.mailbox.MailboxListener;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The folder drawer of the main screen: the signed-in accounts, the cross-promotion banner and the
 * current account's folders with their counters. Picking an account or a folder tells the
 * activity; the clean button of Trash and Spam empties that folder on the server.
 */
public class FoldersFragment extends AbstractAccessFragment implements MailboxPresenter,
        MailboxView.MailboxViewCallbacks, MailFoldersAdapter.OnFoldersChangedListener,
        FolderAdapter.FolderClickListener<MailBoxFolderEntry> {

    /**
     * The names of the folders last listed, by id.
     */
    private static volatile Map<Long, String> folderNames = Collections.emptyMap();

    /**
     * Created in onActivityCreated, so the clicks and drawer methods that use it require the
     * activity to have been created.
     */
    private MailboxView mailboxView;
    private FolderAdapter folderAdapter;
    private final AccountsAdapter accountsAdapter = new AccountsAdapter();
    private TextView bannerView;
    private View progressView;
    /**
     * The login the lists were last built for; it stays null until a profile is first seen.
     */
    private String shownLogin;
    /**
     * Incremented before each server request and decremented in TaskCallback; the progress view is
     * hidden when it drops to zero.
     */
    private int pendingTasks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folders_fragment, container, false);
        RecyclerView accounts = (RecyclerView) view.findViewById(R.id.accounts_recycler);
        accounts.setLayoutManager(new LinearLayoutManager(getActivity()));
        accounts.setAdapter(accountsAdapter);
        bannerView = (TextView) view.findViewById(R.id.folders_banner);
        progressView = view.findViewById(R.id.folders_progress);
        folderAdapter = new FolderAdapter(getActivity(), this, this);
        ListView folders = (ListView) view.findViewById(R.id.folders_list);
        folders.setAdapter(folderAdapter);
        folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The adapter's row id is passed on as a folder id, so the adapter's item ids must
                // be folder ids.
                mailboxView.showFolder(id);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity must implement AccessibilityErrorDelegate or this cast throws. The
        // onFoldersChanged call that follows fills the lists for the first time.
        mailboxView = new MailboxViewPresenter((AccessibilityErrorDelegate) getActivity(), this, this);
        onFoldersChanged();
    }

    @Override
    public void onDestroyView() {
        folderAdapter.detach();
        super.onDestroyView();
    }

    /**
     * Each opening of the drawer starts a server refresh of the folders, so the counters are
     * brought up to date every time.
     */
    public void onDrawerOpening() {
        refresh();
    }

    public void onDrawerOpened() {
        mailboxView.onResumeView();
    }

    public void onDrawerClosed() {
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Stored accounts or folders changed: the lists load again; after a change of the account its
     * folders are also loaded from the server.
     */
    @Override
    public void onFoldersChanged() {
        // The profile is null when there is no current account; login is then null and only
        // loadItems runs.
        MailboxProfile profile = CommonDataManager.from(getActivity()).getMailboxContext().getProfile();
        String login = profile == null ? null : profile.getLogin();
        // A different login (for example "a" shown and "b" now current) is recorded and the
        // presenter gets the whole mailbox context. The same login, or no login, only reloads the
        // items.
        if (login != null && !login.equals(shownLogin)) {
            shownLogin = login;
            mailboxView.onContextChanged(CommonDataManager.from(getActivity()).getMailboxContext());
        } else {
            mailboxView.loadItems();
        }
    }

    @Override
    public void onItemClick(MailBoxFolderEntry folder) {
        // Starts clearing the folder on the server; the progress view stays until this task and
        // any other pending ones complete.
        startProgress();
        // The counter goes up before the request is submitted, so even a callback that runs during
        // submitRequest brings it back to zero.
        pendingTasks++;
        CommonDataManager.from(getActivity()).clearFolder(folder.getId(), new TaskCallback());
    }

    /**
     * The activity must implement FoldersAdapter.FolderAdapterListener or this cast fails.
     */
    @Override
    public void onFolderSelected(long folderId) {
        ((FoldersAdapter.FolderAdapterListener) getActivity()).onFolderSelected(folderId);
    }

    @Override
    public void onItemsReceived(List<MailboxListItem> items) {
        accountsAdapter.setItems(items);
    }

    @Override
    public void onFoldersLoaded(List<MailBoxFolderEntry> items) {
        // A new map is filled and then swapped in whole, so readers of the volatile field see
        // either the old names or the complete new ones, never a half-filled map. For duplicate
        // ids the last entry's name is kept.
        Map<Long, String> names = new HashMap<Long, String>();
        for (MailBoxFolderEntry folder : items) {
            names.put(folder.getId(), folder.getName(getActivity()));
        }
        folderNames = names;
        folderAdapter.setFolders(items);
    }

    /**
     * The account changed: its accounts list shows again, and its folders come from the server.
     */
    @Override
    public void onRefreshed() {
        // Each stored profile is wrapped as an AccountItem; AccountsAdapter casts every item back
        // to that type.
        List<MailboxListItem> accounts = new ArrayList<MailboxListItem>();
        for (MailboxProfile profile : CommonDataManager.from(getActivity()).getAccounts()) {
            accounts.add(new AccountItem(profile));
        }
        mailboxView.onItemsUpdated(accounts);
        refresh();
    }

    @Override
    public void startProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void displayBanner(NativeAppwallBanner banner, int position) {
        // Only the title and the description are used, on two lines. The position is ignored, and
        // the view stays visible once a banner has been shown.
        bannerView.setText(banner.getTitle() + "\n" + banner.getDescription());
        bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        startProgress();
        pendingTasks++;
        CommonDataManager.from(getActivity()).refreshFolders(new TaskCallback());
    }

    @Override
    public void close() {
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean hasPendingTasks() {
        return pendingTasks > 0;
    }

    @Override
    public void resume() {
        mailboxView.loadItems();
    }

    /**
     * The activity must also implement MailboxListener.
     */
    @Override
    public void setProfile(MailboxProfile profile) {
        ((MailboxListener) getActivity()).onAccountChanged(profile);
    }

    /**
     * The result is copied into a new ArrayList, so the caller gets a list separate from the one
     * CommonDataManager returned; an AccessibilityException passes straight through.
     */
    @Override
    public List<MailBoxFolderEntry> loadFolders(AccessCallBackHolder holder) throws AccessibilityException {
        return new ArrayList<MailBoxFolderEntry>(CommonDataManager.from(getActivity()).getFolders(holder));
    }

    /**
     * Ends a server task of the drawer; a failed one is told to the user.
     */
    private class TaskCallback implements CommandCallback {
        @Override
        public void onCommandComplete(MailCommand command) {
            // The count drops on every completion, whether it succeeded or failed, and the
            // progress view is hidden only when none are left and the fragment is still attached.
            // For example, with a refresh and a clear both running, the first completion leaves 1
            // and the spinner stays shown.
            if (--pendingTasks == 0 && isAdded()) {
                stopProgress();
            }
            // Each failed task is reported on its own, no matter how many others remain.
            if (!CommandStatusHelper.statusOK(command.getResult()) && isAdded()) {
                showOperationUnsuccess();
            }
        }
    }

    /**
     * Knows the names of the folders the drawer last listed.
     */
    public static class FoldersState {
        /**
         * Per instance and set by the last getFolderName call, so isFolderMissing is only
         * meaningful after that call.
         */
        private boolean folderMissing;

        /**
         * The name of the folder; null, and isFolderMissing true, when the drawer did not list it.
         */
        public String getFolderName(Long folderId) {
            // Reads the shared static map, so the answer comes from the last folder load of any
            // drawer instance; before the first load the map is empty and every id counts as
            // missing.
            String name = folderNames.get(folderId);
            folderMissing = name == null;
            return name;
        }

        public boolean isFolderMissing() {
            return folderMissing;
        }
    }

    private static class AccountItem implements MailboxListItem {
        private final MailboxProfile profile;

        AccountItem(MailboxProfile profile) {
            this.profile = profile;
        }
    }

    /**
     * The signed-in accounts; a tap makes one the current account.
     */
    private class AccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced by setItems rather than copied; the list passed in is the one shown.
         */
        private List<MailboxListItem> items = new ArrayList<MailboxListItem>();

        void setItems(List<MailboxListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous holder with no fields: the item view itself is used as the TextView, so
            // the layout's root must be a TextView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.account_list_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every item must be an AccountItem or this cast throws.
            final MailboxProfile profile = ((AccountItem) items.get(position)).profile;
            ((TextView) holder.itemView).setText(profile.getLogin());
            // The listener is set again on every bind, so a recycled row acts for its current
            // profile.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mailboxView.onProfileChanged(profile);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
