package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.UseCaseAnalytics;
import ru.pelraro.ctrl.dialogs.DialogFragmentBase;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachItem;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.ClickableItemAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.fragments.utils.ViewHelper;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailapp.analytics.MailViewUseCase;
import ru.pelraro.mailapp.chrometabs.ChromeTabsLauncher;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.DbResultHelper;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.MailViewListener;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.dialog.ProgressDialogFragment;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.CastUtils;
import ru.pelraro.util.EventRegistry;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.message.MessageActivityTask;
import ru.pelraro.util.message.MessageTaskHelper;
import ru.pelraro.util.message.MessageWebViewTask;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MenuItem.OnMenuItemClickListener,
		BaseWebView.ActionModeListener,
		AttachmentListAdapter.AttachmentListListener,
		MailItemAdapter.MailItemListener,
		MailFooterState.Listener,
		MailFragmentCallback,
		SmartReplyEvent.SmartReplyListener,
		SortedHeaderContainer.VisibilityGate,
		PositionListener,
		AttachActions,
		BubblePopupWindow.Listener {

	enum FooterBlock {
		SMART_REPLY,
		CARD,
		DFP_AD_BAR,
		BOTTOM_AD_BAR
	}

	/**
	 * Wraps an ad view in an inflated container, adding it once in the constructor. An Android
	 * view can have only one parent, so the ad view passed in must not already be attached
	 * elsewhere.
	 */
	private static class DfpBannerHolder {
		@NonNull
		private final PublisherAdView adView;
		@NonNull
		private final ViewGroup container;

		DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
			this.adView = adView;
			// With a null root the container's own layout params from the XML are not applied; its
			// parent decides its size.
			container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
			addAdView();
		}

		private void addAdView() {
			// Full width and content height, so the ad view fills the container horizontally and
			// sizes itself vertically.
			adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			container.addView(adView);
		}

		ViewGroup getContainer() {
			return container;
		}

		PublisherAdView getAdView() {
			return adView;
		}
	}

	private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {

		@NonNull
		private CardListAdapter.Listener adapterListener;

		MessageScrollListener(@NonNull CardListAdapter.Listener listener) {
			adapterListener = listener;
		}

		/**
		 * Forwards every scroll to the card adapter. It always returns LISTENING, never another
		 * state.
		 */
		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
			adapterListener.onListScrolled();
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {

		private static final long serialVersionUID = -7373053558497504154L;

		SaveAttachmentEvent(MailViewFragment fragment) {
			super(fragment);
		}

		/**
		 * The permission check in super runs first. The folder browser opens only if that check
		 * does not throw, and onEventComplete is reached only on success.
		 */
		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			super.access(accessCallBackHolder);
			MailViewFragment fragment = getFragmentOrThrow();
			Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
			// Asks the browser to offer folders as the target for saving.
			intent.putExtra("extra_only_folder", true);
			fragment.startActivityForRequest(intent, RequestCode.SAVE_ATTACHMENT);
			fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
			onEventComplete();
		}
	}

	/**
	 * NONE yields a null intent, so callers of perform must handle null.
	 */
	private enum AttachIntentAction {
		NONE {
			@Override
			Intent perform(AttachmentIntents intents, File file) {
				return null;
			}
		},
		SHARE {
			@Override
			Intent perform(AttachmentIntents intents, File file) {
				return intents.createShareIntent(file);
			}
		},
		OPEN {
			@Override
			Intent perform(AttachmentIntents intents, File file) {
				return intents.createOpenIntent(file);
			}
		};

		abstract Intent perform(AttachmentIntents intents, File file);
	}

	private static class FolderAccessCheckEvent extends FragmentAccessEvent<MailViewFragment> {
		private final long mFolderId;

		protected FolderAccessCheckEvent(MailViewFragment fragment, long mFolderId) {
			super(fragment);
			this.mFolderId = mFolderId;
		}

		/**
		 * Only the folder check runs; the pin and authorization checks are switched off.
		 */
		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			try {
				new ActionBuilderImpl<>(getFragmentOrThrow().getActivity(), getDataManagerOrThrow())
						.withoutPinAccessCheck().withoutAuthorizedAccessCheck().withFolderAccessCheck(mFolderId)
						.performChecks();
				onEventComplete();
			} catch (DataManagerAccess.DataManagerNotReadyException e) {
				throw e;
			} catch (AccessibilityException e) {
				getFragmentOrThrow().applyState(State.ACCESS_DENIED);
				onEventComplete();
			}
		}
	}

	static class BannerPlacement {
		private final boolean visible;

		/**
		 * Takes a boxed Boolean, so a null argument throws on unboxing.
		 */
		BannerPlacement(Boolean hidden) {
			visible = !hidden;
		}

		/**
		 * The name is ignored; the placement is always "banner".
		 */
		public String getPlacement(String name) {
			return "banner";
		}

		public boolean isVisible() {
			return visible;
		}
	}

	/**
	 * Holds the listener for the attachment click. reset() restores the shared default, and
	 * setAttach replaces it with one bound to that attach.
	 */
	private class AttachClickListenerHolder {
		private final View.OnClickListener defaultListener = new DefaultClickListener();
		private View.OnClickListener currentListener = defaultListener;

		View.OnClickListener getListener() {
			return currentListener;
		}

		void reset() {
			currentListener = defaultListener;
		}

		void setAttach(Attach attach) {
			currentListener = new AttachClickListener(attach);
		}
	}

	private class AttachClickListener implements View.OnClickListener {
		private final Attach attach;

		AttachClickListener(Attach attach) {
			this.attach = attach;
		}

		@Override
		public void onClick(View v) {
			// A null attach makes the click do nothing.
			if (attach != null) {
				saveAttachToCloud(attach);
			}
		}
	}

	private static final class FragmentFactory {
		/**
		 * Single-argument form: the fragment is not marked as primary.
		 */
		private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
			return newInstance(headerInfo, false);
		}

		private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimaryFragment) {
			// Passed as fragment arguments so the header and the primary flag survive the fragment
			// being recreated.
			Bundle extra = new Bundle();
			extra.putParcelable("extra_mail_header_info", headerInfo);
			extra.putBoolean("extra_is_primary_fragment", isPrimaryFragment);
			MailViewFragment fragment = createFragment(headerInfo);
			fragment.setArguments(extra);
			return fragment;
		}

		private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
			// Messages of the folder with id 500000 are shown by a dedicated fragment
			return headerInfo != null && headerInfo.getFolderId() == 500000L
					? new MailHeaderFromToFragment() : new MailViewFragment();
		}
	}

	private static final Log LOG = Log.getLog(MailViewFragment.class);
	private String account;
	private MailWebViewClient webViewClient;
	private CheckableImageView flagButton;
	private CheckableImageView readStatusButton;
	private boolean expanded;
	private LetterView senderAvatar;
	private LetterView firstRecipientAvatar;
	private LetterView secondRecipientAvatar;
	private View headerContainer;
	private View detailsContainer;
	private View toolbarView;
	private View errorView;
	private View protectedFolderView;
	private View errorIconView;
	private View retryButton;
	private View dkimView;
	private ToggleButton detailsToggle;
	private TextView statusText;
	private View progressView;
	private MailViewListener mailViewListener;
	private View contentRoot;
	private ViewGroup bannerContainer;
	private MailViewImagePresenter imagePresenter;
	private CommonDataManager dataManager;
	private MailApplication application;
	private LinearLayout actionsLayout;
	private ViewHelper viewHelper;
	private ActionBarHelper actionBarHelper;
	private ActionBarHelper.Listener actionBarListener;
	private MessageTaskHelper messageTaskHelper;
	private MetaContact metaContact;
	private boolean restoredFromState;
	private boolean messageLoaded;
	@Nullable
	private AnalyticsEventListener analyticsListener;
	private HeaderInfo<?> headerInfo;
	private TextView subjectView;
	private TextView dateView;
	private MailMessageContainer messageContainer;
	private BaseWebView webView;
	private ProgressDialogFragment progressDialog;
	@Nullable
	private MailMessageContent messageContent;
	@Nullable
	private BannersContent topBanners;
	@Nullable
	private BannersContent bottomBanners;
	private int lastContentHeight;
	private Collection<Attach> attaches;
	private Collection<AttachLink> attachLinks;
	private Collection<AttachCloud> cloudAttaches;
	private Collection<AttachCloudStock> cloudStockAttaches;
	private View attachmentsView;
	private RecyclerView attachmentsRecyclerView;
	private MailItemAdapter attachmentsAdapter;
	private ViewGroup footerContainer;
	private MailFooterController footerController;
	private DfpBannerHolder dfpBanner;
	private CardListAdapter cardsAdapter;
	private SortedHeaderContainer<FooterBlock> footerBlocks;
	private AttachClickListenerHolder attachClickListenerHolder = new AttachClickListenerHolder();
	private Collection<AttachMoney> moneyAttaches = new ArrayList<>();
	private MailFooterState footerState = MailFooterState.DISABLED;
	private NewMailHelper newMailHelper = new NewMailHelper(this);
	private int headerHeight = 0;
	private int footerHeight = 0;
	private AttachInformation selectedAttachInfo = null;
	/**
	 * Starts as INITIALIZATION_STARTED, and no pending state is queued.
	 */
	private State state = State.INITIALIZATION_STARTED;
	private State pendingState = null;
	/**
	 * Posts to the main thread; invalidateTask is removed in onDetach so it cannot run on a
	 * detached fragment.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	private ViewTracker viewTracker = new ViewTracker();
	private Runnable invalidateTask = new Runnable() {
		@Override
		public void run() {
			getWebView().invalidate();
		}
	};
	private boolean layoutRequested = false;
	/**
	 * Flipped once in onContentReady so the body HTML is parsed only the first time content is
	 * ready.
	 */
	private boolean layoutReady = false;
	private View.OnClickListener collapseDetailsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setDetailsExpanded(false);
		}
	};
	private View.OnClickListener expandDetailsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setDetailsExpanded(true);
		}
	};
	private View.OnClickListener showImagesClickListener = new View.OnClickListener() {
		@Override
		@Analytics
		public void onClick(View view) {
			// Images are shown before tracking, so the event is sent only when the fragment is
			// added, while the images are shown regardless.
			imagePresenter.showImages();
			ContextWrapper activity;
			if (isAdded()) {
				activity = getActivity();
			} else {
				activity = new DummyContext();
			}
			Map<String, String> params = new LinkedHashMap<>();
			params.put("preference_state", String.valueOf(getPreferredState()));
			if (!(activity instanceof DummyContext)) {
				AnalyticsTracker.from(activity).trackEvent("Show_Images_Btn_Pressed_Event", params);
			}
		}
	};
	/**
	 * Any change to the mail message resource reloads the message. Invalidation is only logged.
	 */
	private final ResourceObserver mailMessageObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message") {
		@Override
		public void onChanged() {
			LOG.d("onChanged");
			reloadMessage();
		}

		@Override
		public void onInvalidated() {
			LOG.d("onInvalidated");
		}
	};
	private final ResourceObserver moneyAttachmentsObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments") {
		@Override
		public void onChanged() {
			// Money attachments are reloaded only once message content exists, and are keyed by
			// its generated id.
			if (messageContent != null) {
				performAccessEvent(new MoneyAttachLoadEvent(MailViewFragment.this, messageContent.getGeneratedId()));
			}
		}
	};
	private final ClickableSpan dkimLearnMoreSpan = new ClickableSpan() {
		@Override
		public void onClick(View view) {
			LOG.d("There was a click on the link to learn more about dkim");
			ChromeTabsLauncher.forUrl(getConfiguration().getDkimMoreUrl())
					.launch(getActivity());
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			// Keeps the dkim "learn more" link without an underline.
			paint.setUnderlineText(false);
		}
	};
	private BaseWebView.ContentListener contentListener = new BaseWebView.ContentListener() {
		@Override
		@UseCaseAnalytics
		public void onLoaded() {
			ContextWrapper activity;
			if (isAdded()) {
				activity = getActivity();
			} else {
				activity = new DummyContext();
			}
			String messageId = String.valueOf(getMessageId());
			if (!(activity instanceof DummyContext)) {
				AnalyticsTracker.from(activity).trackUseCase(MailViewUseCase.CONTENT_IS_APPEARED, messageId);
			}
		}
	};
	private CommandCallback activityTaskCallback = new CommandCallback() {
		@Override
		public void onCommandComplete(MailCommand command) {
			// Only a successful result is used. Its item is cast to MailMessageContent, so a
			// result of another type throws ClassCastException.
			if (DbResultHelper.statusOK(command.getResult())) {
				AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) command.getResult();
				new MessageActivityTask(application, (MailMessageContent) result.getItem())
						.run(getActivity());
			}
		}
	};
	private CommandCallback webViewTaskCallback = new CommandCallback() {
		@Override
		public void onCommandComplete(MailCommand command) {
			if (DbResultHelper.statusOK(command.getResult())) {
				AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) command.getResult();
				new MessageWebViewTask(application, (MailMessageContent) result.getItem())
						.start(webViewClient);
			}
		}
	};
	private ClickableItemAdapter.OnItemClickListener moneyItemClickListener = new ClickableItemAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			// The adapter item at the clicked position is treated as a money attachment model.
			AttachItem item = attachmentsAdapter.getItem(position);
			showCancelTransactionDialog(CastUtils.cast(item, AttachMoneyViewModel.class));
		}
	};
	private ContentHelper contentHelper = new ContentHelper();

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader is expected to return a String; any other type fails the cast.
		handleLoadResult(loader, (String) data);
	}

	private void showCancelTransactionDialog(AttachMoneyViewModel model) {
		DialogFragmentBase dialog = CancelMoneyTransactionDialog.newInstance(model.getId(), "SENT");
		dialog.setTarget(this, RequestCode.CANCEL_TRANSACTION);
		// commitAllowingStateLoss avoids the exception thrown after state is saved. The dialog may
		// then be lost if the activity is recreated.
		getFragmentManager().beginTransaction().add(dialog, "cancel_money").commitAllowingStateLoss();
	}

	private void setButtonsEnabled(boolean isEnabled) {
		readStatusButton.setEnabled(isEnabled);
		flagButton.setEnabled(isEnabled);
	}

	public State getState() {
		return state;
	}

	/**
	 * Order: reset and clear content, hide loading, then show the error views. The retry button is
	 * only ever made visible here, never hidden.
	 */
	private void showErrorState(boolean showRetry) {
		resetContentState();
		clearContent();
		hideLoading();
		errorView.setVisibility(View.VISIBLE);
		errorIconView.setVisibility(View.VISIBLE);
		if (showRetry) {
			retryButton.setVisibility(View.VISIBLE);
		}
		// headerInfo must be non-null here.
		mailViewListener.onMessageLoadFailed(headerInfo.getMailMessageId());
		webView.setVisibility(View.GONE);
	}

	private void hideProtectedFolderMessage() {
		protectedFolderView.setVisibility(View.GONE);
	}

	/**
	 * Hides error and content views, disables read and flag buttons, and clears the subject, so
	 * nothing of the message stays visible.
	 */
	private void showProtectedFolderMessage() {
		clearContent();
		hideLoading();
		errorView.setVisibility(View.GONE);
		errorIconView.setVisibility(View.GONE);
		protectedFolderView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		((TextView) protectedFolderView.findViewById(R.id.message_in_protected_folder))
				.setText(getProtectedFolderMessage());
		actionsLayout.setVisibility(View.GONE);
		readStatusButton.setEnabled(false);
		flagButton.setEnabled(false);
		mailViewListener.onMessageAccessDenied(headerInfo.getMailMessageId());
		attachmentsView.setVisibility(View.GONE);
		updateSubject(null);
	}

	protected String getProtectedFolderMessage() {
		long folderId = getHeaderInfo().getFolderId();
		// The host activity must implement AccessibilityErrorDelegate, or this cast throws.
		MailBoxFolder folder = dataManager.getFolder(
				new AccessCallBackHolder((AccessibilityErrorDelegate) getActivity(), null), folderId);
		String folderName;
		if (folder == null) {
			folderName = null;
		} else {
			folderName = folder.getName(getActivity());
		}
		// Falls back to the generic text when the folder is not found or has no name.
		return folderName == null ? getString(R.string.message_in_protected_folder)
				: getString(R.string.message_in_protected_folder_template, folderName);
	}

	/**
	 * Creates a fragment that is not marked as primary.
	 */
	public static MailViewFragment create(HeaderInfo<?> headerInfo) {
		return FragmentFactory.newInstance(headerInfo);
	}

	/**
	 * Creates instance of MailViewFragment and marks whether it is the primary one.
	 *
	 * @return New MailViewFragment
	 */
	public static MailViewFragment create(HeaderInfo<?> headerInfo, boolean isPrimaryFragment) {
		return FragmentFactory.newInstance(headerInfo, isPrimaryFragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mailViewListener = CastUtils.cast(activity, MailViewListener.class);
		// Created on every attach and released in onDetach; the two must stay paired.
		webViewClient = new MailWebViewClient(this);
		getActionBarRegistry(activity).addListener(getActionBarListener());
		LOG.d("onAttach");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops a pending invalidate so getWebView() is not called after detach.
		mainHandler.removeCallbacks(invalidateTask);
		getActionBarRegistry(getActivity()).removeListener(getActionBarListener());
		webViewClient.release();
		LOG.d("onDetach");
	}

	@Override
	@UseCaseAnalytics
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True when the fragment is recreated from saved state rather than opened fresh.
		restoredFromState = savedInstanceState != null;
		imagePresenter = createImagePresenter(new MailViewPrefs(PreferenceManager.getDefaultSharedPreferences(getContext()),
				getContext()), this);
		if (savedInstanceState != null) {
			// The saved value is cast to Attach, although the field holds the wider
			// AttachInformation.
			selectedAttachInfo = (Attach) savedInstanceState.getSerializable("selected_attach");
			setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
			MailViewImagePresenterImpl.State imageLoaderState =
					savedInstanceState.getParcelable("extra_image_loader_state");
			if (imageLoaderState != null) {
				imagePresenter.restoreState(imageLoaderState);
			}
		}
		application = (MailApplication) getActivity().getApplicationContext();
		dataManager = CommonDataManager.from(getActivity());
		readArguments();

		setHasOptionsMenu(true);

		// A stand-in context means the fragment is not added, so no event is sent
		ContextWrapper activity;
		if (isAdded()) {
			activity = getActivity();
		} else {
			activity = new DummyContext();
		}
		String messageId = String.valueOf(getMessageId());
		if (!(activity instanceof DummyContext)) {
			AnalyticsTracker.from(activity).trackUseCase(MailViewUseCase.MAILVIEWFRAGMENT_CREATE, messageId);
		}
	}

	/**
	 * The body is parsed only on the first call. Scroll analytics are updated with the current
	 * content height on every call.
	 */
	public void onContentReady() {
		if (!layoutReady) {
			layoutReady = true;
			parseBodyHtml();
		}
		updateScrollAnalytics(messageContainer.getContentHeight());
	}

	private MailViewImagePresenter createImagePresenter(ImageLoadingPrefs prefs, AttachActions actions) {
		return new MailViewImagePresenterImpl(prefs, actions);
	}

	@Override
	protected Collection<Detachable<?>> getIntentDetachables(Intent intent) {
		Bundle extras = intent.getExtras();
		List<Detachable<?>> detachables = new ArrayList<>();
		if (extras != null) {
			String key = extras.getString("extra_mail_view_transition", null);
			if (!TextUtils.isEmpty(key)) {
				// A non-numeric key makes Integer.parseInt throw NumberFormatException.
				int id = Integer.parseInt(key);
				Detachable<?> detachable = (Detachable<?>) EventRegistry.from(getContext()).get(id);
				if (detachable != null) {
					detachables.add(detachable);
				}
			}
			// The extra is removed, even when empty, so handling the same intent again returns an
			// empty list.
			intent.removeExtra("extra_mail_view_transition");
		}
		return detachables;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items are added only while the fragment is visible. menu.clear() first drops items
		// already in the menu, so the two menus are not added twice.
		if (isVisible()) {
			menu.clear();
			inflater.inflate(R.menu.mailview_actions, menu);
			inflater.inflate(R.menu.mailview_additional_actions, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}
}
