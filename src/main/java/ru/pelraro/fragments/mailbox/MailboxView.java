/*
 * View contract for the mailbox folder screen, combining item updates, the presenter and callbacks
 * pairing, error-delegate creation, mailbox context changes and activity callbacks.
 */
package ru.pelraro.fragments.mailbox;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.fragments.adapter.MailboxListItem;
import ru.pelraro.fragments.mailbox.newmail.filepicker.MailboxPresenter;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.ui.ActivityCallbacks;

public interface MailboxView
        extends ItemsListener,
        PresenterView<MailboxView.MailboxViewCallbacks, MailboxPresenter>,
        AccessibilityErrorDelegateFactory,
        DataManager.ContextChangedListener,
        ActivityCallbacks {

    /**
     * Notifications sent out from the view when a folder is chosen, when list items or folders
     * arrive, and when a refresh happens.
     */
    interface MailboxViewCallbacks extends PresenterView.Callbacks {

        void onFolderSelected(long folderId);

        void onItemsReceived(List<MailboxListItem> items);

        void onFoldersLoaded(List<MailBoxFolderEntry> items);

        void onRefreshed();

    }

    void loadItems();

    void refreshFolders();

    void showFolder(long folderId);

    void showLoading();

    void hideLoading();

    void closeView();

    void showBanner(NativeAppwallBanner banner, int position);

    void onResumeView();

    /**
     * MailboxViewPresenter answers this from the presenter's pending tasks, and the folder-loading
     * event's onCancelled reads it.
     */
    boolean hasPendingWork();

}
