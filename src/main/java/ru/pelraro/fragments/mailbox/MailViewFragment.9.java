package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import ru.pelraro.StorageProvider;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.utils.FragmentUtils;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.AddressBookCheckCommand;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.items.ViewHolderItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MenuItem
		.OnMenuItemClickListener, BaseWebView.ActionModeListener, AttachmentListAdapter.AttachmentListListener, MailItemAdapter.MailItemListener, MailFooterState.Listener, MailFragmentCallback, SmartReplyEvent.SmartReplyListener, SortedHeaderContainer.VisibilityGate, PositionListener, AttachActions, BubblePopupWindow.Listener {

	private CheckableImageView checkableImage;
	private FragmentUtils adHelper;
	private View ccRow;
	private View extraRow;
	private boolean contentMissing;
	private MailMessageContainer messageContainer;
	private BaseWebView webView;
	private RecyclerView recyclerView;
	private ToggleButton toggleButton;
	private CardListAdapter adapter;
	private SortedHeaderContainer<BarContent> adBarHolder;
	private String accountEmail;
	@Nullable
	private MailMessageContent messageContent;
	private TextView subjectView;
	private ActionBarHelper actionMenuHelper;
	private int attachCount = 0;

	private AttachInformation attachInformation = null;
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	private ContentController viewTracker = new ContentController();
	private Runnable invalidateRunnable = new Runnable() {
		@Override
		public void run() {
			getWebView().invalidate();
		}
	};
	private boolean contactAdded = false;
	private AttachActionHolder attachClickActions = new AttachActionHolder();

	static class AdSlot {
		private final boolean hidden;

		AdSlot(Boolean show) {
			// A Boolean is unboxed here, so a null argument throws NullPointerException.
			hidden = !show;
		}

		public String getBannerKey(String defaultKey) {
			return "banner";
		}

		public boolean isHidden() {
			return hidden;
		}

	}

	public enum State {
		INITIALIZATION_STARTED {
			@Override
			void apply(MailViewFragment fragment) {
			}
		},
		INITIALIZATION_FINISHED {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.hideProtectedFolder();
			}

			@Override
			public void onViewCreated(MailViewFragment fragment) {
				super.onViewCreated(fragment);
				// super.onViewCreated runs first to register the observers and request the
				// message. The full load starts only when nothing is parked and no content is held
				// yet.
				if (fragment.pendingState == null && fragment.messageContent == null) {
					fragment.loadMessage(false);
					fragment.updateComparable(fragment.headerInfo.isComparableWithMailMessage());
				}
			}
		},
		INITIALIZATION_ERROR {
			@Override
			void apply(MailViewFragment fragment) {
			}

			// Every lifecycle hook here only logs, so after an initialization error no observers
			// are registered, the web view is not paused or resumed, and new states are not
			// stored.
			@Override
			public void onViewCreated(MailViewFragment fragment) {
				LOG.d("INITIALIZATION_ERROR, onViewCreated");
			}

			@Override
			public void onPause(MailViewFragment fragment) {
				LOG.d("INITIALIZATION_ERROR, onPause");
			}

			@Override
			public void onResume(MailViewFragment fragment) {
				LOG.d("INITIALIZATION_ERROR, onResume");
			}

			@Override
			public void applyPendingState(MailViewFragment fragment, State newState) {
				LOG.d("INITIALIZATION_ERROR, applyPendingState");
			}
		},
		LOADING_CONTENT {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.hideProtectedFolder();
				fragment.showLoadingState();
			}
		},
		LOADED_CONTENT_OK {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.showLoadingState();
				// A cached content object whose id differs from the header's message id belongs to
				// another message, so it is dropped before anything is rendered from it.
				if (fragment.messageContent != null && !fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
					fragment.messageContent = null;
				}
				if (fragment.shouldShowDkimWarning()) {
					fragment.showUnverifiedWarning();
				}
				fragment.hideProtectedFolder();
				fragment.onMessageContentLoaded();
				fragment.updateFooter();
				AddressBookCheckEvent cmd = new AddressBookCheckEvent(fragment);
				// The check event is registered as detachable before it runs, so its result can be
				// dropped when the fragment detaches.
				fragment.addDetachableWithDetach(cmd, new SingleDetach.True());
				fragment.runAccessEvent(cmd);
				fragment.actionBarController.setMessageId(fragment.headerInfo.getMailMessageId());
				fragment.toggleButton.setEnabled(true);
				fragment.attachSmartReplyIfNeeded();
				// This state always hands over to RENDERED at its end, so LOADED_CONTENT_OK never
				// stays current once apply returns.
				fragment.setState(RENDERED);
			}

		},
		RENDERED {
			@Override
			void apply(MailViewFragment fragment) {
			}
		},
		LOAD_ERROR {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.showLoadError(fragment.contentMissing);
			}
		},
		ACCESS_DENIED {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.showAccessDenied();
			}
		};

		/**
		 * When content is already held, for example after the view is recreated, it is re-rendered
		 * through LOADED_CONTENT_OK instead of being loaded again.
		 */
		public void onViewCreated(MailViewFragment fragment) {
			fragment.dataManager.registerObserver(fragment.messageObserver);
			fragment.dataManager.registerObserver(fragment.moneyObserver);
			fragment.requestCurrentMessage();
			if (fragment.messageContent != null) {
				fragment.applyPendingState2(LOADED_CONTENT_OK);
			}
			fragment.clearNotificationIfShown();
		}

		public void onPause(MailViewFragment fragment) {
			fragment.webView.onPause();
		}

		public void onResume(MailViewFragment fragment) {
			fragment.requestFolderLoad();
			fragment.attachToolbar();
			if (fragment.messageContent != null) {
				fragment.webView.onResume();
			}
			fragment.actionBarController.onResumed();
		}

		/**
		 * The state is applied at once only while the fragment is resumed. Otherwise it is parked
		 * in pendingState, and a later state overwrites an earlier parked one.
		 */
		public void applyPendingState(MailViewFragment fragment, State newState) {
			if (fragment.isResumed()) {
				fragment.setState(newState);
			} else {
				fragment.pendingState = newState;
			}
		}

		abstract void apply(MailViewFragment fragment);
	}

	private static final class FragmentFactory {
		private static MailViewFragment newInstance(HeaderInfo<?> info) {
			return newInstance(info, false);
		}

		private static MailViewFragment newInstance(HeaderInfo<?> info, boolean isPrimary) {
			// The fragment is rebuilt from these arguments. The header is stored as a Parcelable
			// under a fixed key.
			Bundle args = new Bundle();
			args.putParcelable("extra_mail_header_info", info);
			args.putBoolean("extra_is_primary_fragment", isPrimary);
			MailViewFragment mailViewFragment = createFragment(info);
			mailViewFragment.setArguments(args);
			return mailViewFragment;
		}

		private static MailViewFragment createFragment(HeaderInfo<?> info) {
			// Only a header with folder id 500000 gets MailHeaderFromToFragment. A null header
			// gets the plain fragment.
			return (info != null && info.getFolderId() == 500000l) ? new MailHeaderFromToFragment() :
					new MailViewFragment();
		}
	}

	private static class AddressBookCheckEvent extends FragmentAccessEvent<MailViewFragment> {
		private static final long serialVersionUID = 7225124376663981031L;

		protected AddressBookCheckEvent(MailViewFragment mailViewFragment) {
			super(mailViewFragment);
		}

		@Override
		public void access(AccessCallBackHolder dataManagerExecutor) throws AccessibilityException {
			MailViewFragment fragment = getFragmentOrThrow();
			// With no content loaded there is no sender to look up, so the event completes without
			// a query.
			if (fragment.getMessageContent() != null) {
				getDataManagerOrThrow().checkEmailInSystemAddressBook(fragment.getMessageContent().getFrom(), this);
			} else {
				onEventComplete();
			}
		}

		@Override
		public void onComplete(MailViewFragment fragment, MailCommand cmd) {
			AddressBookCheckCommand.Result result = (AddressBookCheckCommand.Result) ((AddressBookCheckCommand) cmd).getResult();
			// A sender counts as added when it is found or when it is not blocked. The footer is
			// redrawn only when this flag actually changes.
			boolean isAdded = result.isFound() || !result.isBlocked();
			if (fragment.contactAdded != isAdded) {
				fragment.contactAdded = isAdded;
				fragment.updateFooter();
			}
		}
	}

	private static class DownloadDirectoryEvent extends PermissionCheckEvent<MailViewFragment> {
		protected DownloadDirectoryEvent(MailViewFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder dataManagerExecutor) throws AccessibilityException {
			// The permission check in super.access runs first. The directory is created only after
			// it returns without throwing.
			super.access(dataManagerExecutor);
			getFragmentOrThrow().ensureDownloadDirectory();
			onEventComplete();
		}
	}

	private static class ScriptAppendCommand extends MailCommand {
		public ScriptAppendCommand(String pageHtml) {
			super(pageHtml);
		}

		@Nullable
		@Override
		protected Object onExecute(CommandContext context) {
			return appendPageScripts(context);
		}

		@NonNull
		@Override
		protected CommandExecutor selectCodeExecutor(CommandContext context) {
			// The scripts are appended on the executor named COMPUTATION rather than the default
			// one for this command.
			return context.getSingleCommandExecutor("COMPUTATION");
		}

		@Nullable
		protected String appendPageScripts(CommandContext context) {
			return MessageRenderJsBridge.appendScripts((String) getParams());
		}
	}

	private static class ImageSaveEvent extends SaveImageEvent<MailViewFragment> {
		private static final long serialVersionUID = 858991321681457914L;
		private AttachmentAction mAction = AttachmentAction.NONE;

		ImageSaveEvent(MailViewFragment mailViewFragment, String imageUrl, String path) {
			super(mailViewFragment, mailViewFragment.getHeaderInfo2().getAccountName(), imageUrl, path);
		}

		void setAction(AttachmentAction action) {
			mAction = action;
		}

		@Override
		void onSuccess(MailViewFragment fragment, String attachLink, File mailBox) {
			AttachmentIntents intents = new AttachmentIntents(fragment.getActivity(), "image/*");
			fragment.startExternalActivity(mAction.perform(intents, mailBox));
		}
	}

	private static class AttachOptionsEvent extends FragmentAccessEvent<MailViewFragment> {
		private static final long serialVersionUID = -3284947406300668210L;
		private final AttachInformation mAttachInformation;

		AttachOptionsEvent(MailViewFragment fragment,
						   AttachInformation attachInformation) {
			super(fragment);
			mAttachInformation = attachInformation;
		}

		@Override
		public void access(AccessCallBackHolder dataManagerExecutor) throws AccessibilityException {
			// Option labels and actions are matched by index, so buildOptions and buildActions
			// must keep the same order: save, save to, share, open, then cloud.
			String[] options = buildOptions(getFragmentOrThrow(), getDataManagerOrThrow());
			final Runnable[] actions = buildActions(getFragmentOrThrow());
			AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentOrThrow().getActivity());
			builder.setTitle(mAttachInformation.getFullName());
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					actions[which].run();
				}
			});
			builder.show();
			// The event completes as soon as the dialog is shown, not when an item is picked. The
			// picked action starts its own event later.
			onEventComplete();
		}

		private String[] buildOptions(MailViewFragment fragment, DataManager dataManager) {
			List<String> options = new ArrayList<>(Arrays.asList(
					fragment.getString(com.my.mail.R.string.save),
					fragment.getString(com.my.mail.R.string.save_to),
					fragment.getString(com.my.mail.R.string.share_title),
					fragment.getString(com.my.mail.R.string.open_in_title)
			));
			boolean canSaveToCloud = isSaveToCloudFlavor() && dataManager.isFeatureSupported(MailFeature.SAVE_TO_CLOUD);
			// The cloud entry is added only for an Attach, because the matching action casts to
			// Attach.
			if (canSaveToCloud && (mAttachInformation instanceof Attach)) {
				options.add(fragment.getResources().getQuantityString(com.my.mail.R.plurals.save_attachments_to_cloud,
						1));
			}
			return options.toArray(new String[options.size()]);
		}

		private static boolean isSaveToCloudFlavor() {
			// Both literals are constants, so this always returns false. In that case the options
			// list has four entries and the fifth action is never offered.
			return "build_a".equals("build_b");
		}

		private Runnable[] buildActions(final MailViewFragment fragment) {
			return new Runnable[]{
					new Runnable() {
						@Override
						public void run() {
							File path = StorageProvider.from(fragment.getContext()).getSaveDirectory();
							fragment.runAccessEvent(new AttachSaveEvent(fragment, mAttachInformation, fragment.messageContent.getId(),
									fragment.accountEmail, path.getAbsolutePath()));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// The chosen attachment replaces the default hit-test handler. The
							// folder picked in the browser is then saved through this handler
							// until reset is called.
							fragment.attachClickActions.setAttachAction(mAttachInformation);
							fragment.requestSaveFolder();
						}
					},
					new Runnable() {
						@Override
						public void run() {
							AttachSaveEvent share = new AttachSaveEvent(fragment, mAttachInformation, fragment.messageContent.getId(),
									fragment.messageContent.getFrom(), null);
							share.setAction(AttachmentAction.SHARE);
							fragment.runAccessEvent(share);
						}
					},
					new Runnable() {
						@Override
						public void run() {
							AttachSaveEvent open = new AttachSaveEvent(fragment, mAttachInformation, fragment.messageContent.getId(),
									fragment.messageContent.getFrom(), null);
							open.setAction(AttachmentAction.OPEN);
							fragment.runAccessEvent(open);
						}
					},
					new Runnable() {
						@Override
						public void run() {
							fragment.saveAttachToCloud((Attach) mAttachInformation);
						}
					},
			};
		}
	}

	private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {
		private static final long serialVersionUID = -7373053558497504154L;

		SaveAttachmentEvent(MailViewFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder dataManagerExecutor) throws AccessibilityException {
			// The permission check runs before the folder browser opens. The extra limits the
			// browser to choosing a folder.
			super.access(dataManagerExecutor);
			MailViewFragment fragment = getFragmentOrThrow();
			Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
			intent.putExtra("extra_only_folder", true);
			fragment.startForResult(intent, RequestCode.SAVE_ATTACHMENT);
			fragment.getActivity().overridePendingTransition(com.my.mail.R.anim.open_up_activity, com.my.mail.R.anim
					.close_up_activity);
			onEventComplete();
		}
	}

	enum ScrollAnalyticsEvent {
		MESSAGE_VIEW_SCROLL {
			@Override
			public void sendEventIfNeeded(int y, int childHeight, MailViewFragment frgnt) {
				if (frgnt.analyticsListener != null && frgnt.isScrolledPast(y, childHeight)) {
					frgnt.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SCROLL, frgnt.getMessageParams());
				}
			}
		},
		MESSAGE_VIEW_SMART_REPLY_SHOWN {
			@Override
			public void sendEventIfNeeded(int y, int childHeight, MailViewFragment fragment) {
				// The threshold is pulled up by the ad bar container height minus the smart reply
				// offset. For example, childHeight 2000, container 300 and offset 100 give a
				// threshold of 1800.
				if (fragment.analyticsListener != null && fragment.isSmartReplyEnabled() && fragment.isScrolledPast
						(y, childHeight - (fragment.adBarHolder.getContainer().getHeight() - fragment
								.getSmartReplyScrollOffset()))) {
					fragment.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN, fragment
							.getMessageParams());
				}
			}
		};

		public abstract void sendEventIfNeeded(int y, int childHeight, MailViewFragment fragment);
	}

	private class AttachClickHolder {
		/**
		 * Clicks fall back to saving every attachment to the cloud until setAttachListener narrows
		 * them to one attachment.
		 */
		private final View.OnClickListener defaultListener = new DefaultClickListener();
		private View.OnClickListener currentClick = defaultListener;

		View.OnClickListener getClickListener() {
			return currentClick;
		}

		void resetClickListener() {
			currentClick = defaultListener;
		}

		void setAttachListener(Attach attach) {
			currentClick = new AttachClickListener(attach);
		}
	}

	private class AttachLongClickListener implements View.OnLongClickListener {
		private final ViewHolderItem attachItem;

		private AttachLongClickListener(ViewHolderItem attachItem) {
			this.attachItem = attachItem;
		}

		@Override
		public boolean onLongClick(View view) {
			showBubblePopup(view, attachItem);
			// Returning true consumes the long click, so the view gets no ordinary click
			// afterwards.
			return true;
		}
	}

	private class DefaultClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			saveAttachmentsToCloud();
		}
	}

	private class AttachClickListener implements View.OnClickListener {
		private final Attach attach;

		AttachClickListener(Attach attach) {
			this.attach = attach;
		}

		@Override
		public void onClick(View view) {
			// A null attachment makes the click a no-op.
			if (attach != null) {
				saveAttachToCloud(attach);
			}
		}
	}

	static class RedirectUrlHolder {
		private Pair<Boolean, String> flaggedUrl;
		private boolean wasRedirected;

		public RedirectUrlHolder(Pair<Boolean, String> flaggedUrl) {
			this.flaggedUrl = flaggedUrl;
		}

		public String consumeUrl(String defaultUrl) {
			// Once a redirected URL has been consumed, the flag stays true for later calls.
			wasRedirected = flaggedUrl.first || wasRedirected;
			return flaggedUrl.second;
		}

		public boolean isRedirected() {
			return wasRedirected;
		}
	}

	private interface LinkActionHandler {
		void handle(String fileName);
	}

	private class HitTestLinkHandler implements LinkActionHandler {
		@Override
		public void handle(String fileName) {
			String attachLink = extractHitUrl(webView.getHitTestResult());
			// The image under the last hit-test point is saved as attach.png inside the given
			// folder.
			runAccessEvent(new ImageSaveEvent(MailViewFragment.this, attachLink, fileName + "/attach.png"));
		}
	}

	private class AttachSaveCallback implements LinkActionHandler {
		private final AttachInformation attachInformation;

		AttachSaveCallback(AttachInformation attach) {
			attachInformation = attach;
		}

		@Override
		public void handle(String fileName) {
			runAccessEvent(new AttachSaveEvent(MailViewFragment.this, attachInformation, messageContent.getId(),
					accountEmail, fileName));
		}
	}

	private class AttachActionHolder {
		private final LinkActionHandler defaultAction = new HitTestLinkHandler();
		private LinkActionHandler currentAction = defaultAction;

		void reset() {
			currentAction = defaultAction;
		}

		void setAttachAction(AttachInformation attach) {
			this.currentAction = new AttachSaveCallback(attach);
		}

		LinkActionHandler getAction() {
			return currentAction;
		}
	}

	private enum AttachmentAction {
		NONE {
			// NONE yields no intent, so a save that has no follow-up action stops after the file
			// is written.
			@Override
			Intent perform(AttachmentIntents intents, File mailBox) {
				return null;
			}
		},
		SHARE {
			@Override
			Intent perform(AttachmentIntents intents, File mailBox) {
				return intents.createShareIntent(mailBox);
			}
		},
		OPEN {
			@Override
			Intent perform(AttachmentIntents intents, File mailBox) {
				return intents.createOpenIntent(mailBox);
			}
		};

		abstract Intent perform(AttachmentIntents intents, File mailBox);
	}

	private static class AttachSaveEvent extends SaveAllAttachesEvent<MailViewFragment> {
		private static final long serialVersionUID = -1956297044501022950L;
		private AttachmentAction mAction = AttachmentAction.NONE;
		private String mMimeType;

		public AttachSaveEvent(MailViewFragment mailViewFragment, AttachInformation attachInformation, String
				messageId,
							   String accountEmail, String attachLink) {
			// Each event wraps exactly one attachment. The MIME type is captured now so the share
			// or open intent can use it after the download.
			super(mailViewFragment, Collections.singletonList(attachInformation), messageId, accountEmail,
					attachLink);
			mMimeType = attachInformation.getContentType();
		}

		public void setAction(AttachmentAction action) {
			mAction = action;
		}

		@Override
		public void onSuccessComplete(MailViewFragment fragment, MailCommand cmd, String accountEmail) {
			File file = extractFile((CommandStatus<?>) cmd.getResult());
			AttachmentIntents intents = new AttachmentIntents(fragment.getActivity(), mMimeType);
			fragment.startExternalActivity(mAction.perform(intents, file));
		}

		private File extractFile(CommandStatus<?> status) {
			// Only the first file of the result map is used. This matches the single attachment
			// passed in the constructor, and an empty map makes next() throw
			// NoSuchElementException.
			return ((HashMap<String, File>) status.getData())
					.values().iterator().next();
		}
	}

	private static class FolderAccessEvent extends FragmentAccessEvent<MailViewFragment> {
		private final long mFolderId;

		protected FolderAccessEvent(MailViewFragment fragment, long folderId) {
			super(fragment);
			mFolderId = folderId;
		}

		@Override
		public void access(AccessCallBackHolder dataManagerExecutor) throws AccessibilityException {
			try {
				new ActionBuilderImpl<>(
						getFragmentOrThrow().getActivity(), getDataManagerOrThrow())
						.withoutPinAccessCheck()
						.withoutAuthorizedAccessCheck()
						.withFolderAccessCheck(mFolderId)
						.performChecks();
				onEventComplete();
			} catch (DataManagerAccess.DataManagerNotReadyException e) {
				throw e;
			} catch (AccessibilityException e) {
				// A failed folder check is a normal outcome. The denial state is set and the event
				// still completes.
				getFragmentOrThrow().applyPendingState2(State.ACCESS_DENIED);
				onEventComplete();
			}
		}
	}

	public static class ContainerScrollListener implements ScrollRegistry.OnScrollListener {
		private final ActionBarHelper.ScrollTracker scrollTracker;

		public ContainerScrollListener(Context context, ActionBarHelper.ActionModeHolder menu) {
			scrollTracker = new ActionBarHelper.ScrollTracker(context, menu);
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
			scrollTracker.onScroll(y);
			// Returning LISTENING keeps this listener in the registry for later scroll events.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class ToolbarScrollChecker implements ActionBarHelper.UiListener {
		@Override
		public boolean isAllowed() {
			// An inactive fragment always allows it. An active one allows it only between the top
			// threshold and the bottom threshold. With a 56px minimum and a 1000px maximum scroll,
			// y from 56 to 944 inclusive is allowed.
			return !isActiveFragment() || !(isAboveMinHeight() || isNearBottom());
		}

		public boolean isAboveMinHeight() {
			return messageContainer.getScrollContainerY() < getToolbarMinHeight(messageContainer.getContext());
		}

		private int getToolbarMinHeight(Context context) {
			return context.getResources().getDimensionPixelSize(com.my.mail.R.dimen.toolbar_min_height);
		}

		public boolean isNearBottom() {
			return messageContainer.getMaxScrollContainerY() - getToolbarMinHeight(messageContainer.getContext())
					< messageContainer.getScrollContainerY();
		}
	}

	private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {
		@NonNull
		private CardListAdapter.Listener listener;

		MessageScrollListener(@NonNull CardListAdapter.Listener listener) {
			this.listener = listener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
			listener.onContainerScrolled();
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class LinkClickListener implements View.OnClickListener {
		private final ViewHolderItem attachItem;

		private LinkClickListener(ViewHolderItem attachItem) {
			this.attachItem = attachItem;
		}

		@Override
		public void onClick(View view) {
			showContactInfo(attachItem);
		}
	}
}
