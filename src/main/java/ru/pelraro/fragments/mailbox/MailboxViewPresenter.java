/*
 * Implements MailboxView by forwarding display requests such as progress, banners, refresh and
 * close to a MailboxPresenter, and by reporting results to MailboxViewCallbacks. Folder loading
 * runs as a MailboxFolderEvent handed to the presenter's handleAccessEvent. The event loads
 * folders through the presenter, reports them through onFoldersLoaded and then removes itself from
 * the presenter. A change of mailbox context triggers onRefreshed, followed by a fresh folder
 * load.
 */
package ru.pelraro.fragments.mailbox;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.fragments.adapter.MailboxListItem;
import ru.pelraro.fragments.mailbox.newmail.filepicker.MailboxPresenter;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;

public class MailboxViewPresenter implements MailboxView {

    private final MailboxPresenter presenter;
    private final MailboxViewCallbacks callbacks;
    private final AccessibilityErrorDelegate accessibilityDelegate;

    @Override
    public MailboxViewCallbacks getCallbacks() {
        return getCallbacksInternal();
    }

    @Override
    public MailboxPresenter getPresenter() {
        return getPresenterInternal();
    }

    public MailboxViewPresenter(AccessibilityErrorDelegate delegate,
                                MailboxViewCallbacks callbacks,
                                MailboxPresenter presenter) {
        this.accessibilityDelegate = delegate;
        this.callbacks = callbacks;
        this.presenter = presenter;
        // Sent last, so all fields are set before the presenter receives the cross-promo event
        // referring to this view.
        presenter.handleAccessEvent(new CrossPromoPresenterEvent(this));
    }

    @Override
    public void showLoading() {
        getPresenterInternal().startProgress();
    }

    @Override
    public void hideLoading() {
        getPresenterInternal().stopProgress();
    }

    @Override
    public void showBanner(NativeAppwallBanner banner, int position) {
        getPresenterInternal().displayBanner(banner, position);
    }

    @Override
    public void refreshFolders() {
        getPresenterInternal().refresh();
    }

    @Override
    public void closeView() {
        getPresenterInternal().close();
    }

    @Override
    public void showFolder(long folderId) {
        // Only notifies the callbacks; the presenter is not involved.
        getCallbacksInternal().onFolderSelected(folderId);
    }

    @Override
    public void onContextChanged(MailboxContext context) {
        // The callbacks hear about the refresh before the new folder load is requested.
        callbacks.onRefreshed();
        loadItems();
    }

    @Override
    public void loadItems() {
        getPresenterInternal().handleAccessEvent(new MailboxFolderEvent(this));
    }

    @Override
    public boolean hasPendingWork() {
        return getPresenterInternal().hasPendingTasks();
    }

    @Override
    public void onResumeView() {
        getPresenterInternal().resume();
    }

    public MailboxViewCallbacks getCallbacksInternal() {
        return callbacks;
    }

    public MailboxPresenter getPresenterInternal() {
        return presenter;
    }

    @Override
    public void onItemsUpdated(List<MailboxListItem> items) {
        callbacks.onItemsReceived(items);
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        // Returns the delegate given to the constructor instead of creating one.
        return accessibilityDelegate;
    }

    @Override
    public void onProfileChanged(MailboxProfile accountInfo) {
        getPresenterInternal().setProfile(accountInfo);
    }

	/**
	 * Event that loads the folder list when the presenter runs it, reaching the view through
	 * BasePresenterEvent.
	 */
	private static class MailboxFolderEvent extends BasePresenterEvent<MailboxViewCallbacks, MailboxPresenter, MailboxView> {
		private static final long serialVersionUID = 6782936204837316901L;

		protected MailboxFolderEvent(MailboxView fragment) {
			super(fragment);
		}

		@Override
		public void onEventComplete() {
			MailboxView fragment = getFragment();
			if (fragment != null) {
				// Unregisters this event from the presenter once it is done; this is skipped if
				// the view is already gone.
				fragment.getPresenter().removeDetachable(this);
			}
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			MailboxView mailboxView = getFragmentOrThrow();
			// Folders are loaded with the access holder; onFoldersLoaded and onEventComplete run
			// only if loadFolders returns without throwing.
			List<MailBoxFolderEntry> items = mailboxView.getPresenter().loadFolders(holder);
			mailboxView.getCallbacks().onFoldersLoaded(items);
			onEventComplete();
		}

		@Override
		public boolean onCancelled() {
			MailboxView mboxView = getFragment();
			// True only when the view still exists and its presenter has pending tasks.
			return mboxView != null && mboxView.hasPendingWork();
		}
	}
}
