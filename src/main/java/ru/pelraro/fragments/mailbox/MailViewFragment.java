/*
 * Shows one mail message: a header with sender, date and flags, an attachment gallery, the message
 * body in a WebView, and ads, smart replies and a footer below it. The factory puts the header and
 * a primary flag into the arguments, and onCreate reads them back. Once the view exists, the State
 * enum drives the lifecycle. GetMessageEvent loads the content and reports back through
 * onLoadingStarted, onContentLoaded, onAccessDenied and onLoadError, and each of these goes
 * through applyPendingState, which holds the new state until the fragment is resumed.
 * LOADED_CONTENT_OK binds the header and attachments and calls parseBodyHtml; the resulting
 * MessageContentLoadEvent fills the WebView and then starts the ad loading. Data-manager work runs
 * through FragmentAccessEvent subclasses passed to handleAccessEvent, and these call back into the
 * shared fields: headerInfo, messageContent, the attachment collections and adBarHolder.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.print.PrintDocumentAdapter;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.StateSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.AttachmentsStorage;
import ru.pelraro.AvatarLoader;
import ru.pelraro.ConfigurationHolder;
import ru.pelraro.FileStorage;
import ru.pelraro.Locator;
import ru.pelraro.MailApplication;
import ru.pelraro.StorageLocations;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EmptyAnalyticsContext;
import ru.pelraro.analytics.EmptyContext;
import ru.pelraro.analytics.EmptyContextWrapper;
import ru.pelraro.analytics.UseCaseAnalytics;
import ru.pelraro.ctrl.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ctrl.dialogs.CloudSaveDialog;
import ru.pelraro.ctrl.dialogs.CloudSaveDialogs;
import ru.pelraro.ctrl.dialogs.DialogFragmentBase;
import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.EntityActionDialog;
import ru.pelraro.ctrl.dialogs.FolderSelectionDialog;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AdViewHolderProvider;
import ru.pelraro.fragments.adapter.AttachItem;
import ru.pelraro.fragments.adapter.AttachItemDecoration;
import ru.pelraro.fragments.adapter.SmartRepliesAdapter;
import ru.pelraro.fragments.adapter.AttachmentViewHelper;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BindCallback;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.ClickableItemAdapter;
import ru.pelraro.fragments.adapter.AttachCardsAdapter;
import ru.pelraro.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.fragments.utils.FragmentUtils;
import ru.pelraro.fragments.utils.IntentResolver;
import ru.pelraro.fragments.view.AbstractMailsItemView;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.fragments.view.MailsBannerView;
import ru.pelraro.fragments.view.SmartReplyView;
import ru.pelraro.mailapp.analytics.MailViewUseCase;
import ru.pelraro.mailapp.chrometabs.ChromeTabsLauncher;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.AddressBookCheckCommand;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.GetMoreCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.RequestMoneyCommand;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.database.DbResultHelper;
import ru.pelraro.mailbox.cmd.database.GetAdsParametersCommand;
import ru.pelraro.mailbox.cmd.database.SelectAttachMoneyByMessageContent;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailMessageId;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.mailbox.content.TransitionAccessEvent;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MarkNoSpamOperation;
import ru.pelraro.mailbox.content.impl.MoveTrashOperation;
import ru.pelraro.mailbox.content.impl.RemoveFromTrashOperation;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.ActionBarOwner;
import ru.pelraro.ui.ActionBarProvider;
import ru.pelraro.ui.ActivityEventListener;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.MailActionsHandler;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.MailViewListener;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.dialog.DialogManager;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.ActivityUtils;
import ru.pelraro.util.CastUtils;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.EventRegistry;
import ru.pelraro.util.StorageUtils;
import ru.pelraro.util.address.AddressParser;
import ru.pelraro.util.address.ViewHolderItem;
import ru.pelraro.util.export.ExportLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.message.MessageActivityTask;
import ru.pelraro.util.message.MessageWebViewTask;
import ru.pelraro.util.print.PrintSupport;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.sharing.ShareHelper;
import ru.pelraro.view.letterview.LetterView;

/**
 * The fragment implements many listener interfaces so that its views, adapters, the JavaScript
 * bridge, popups and access events can all call back into the same instance, which keeps the
 * state, the loaded content and the footer containers.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MenuItem.OnMenuItemClickListener,
		BaseWebView.ActionModeListener,
		SmartRepliesAdapter.SmartReplyListener,
		AttachCardsAdapter.AttachCardListener,
		MailFooterState.Listener,
		MailFragmentCallback,
		SmartReplyEvent.SmartReplyListener,
		SortedHeaderContainer.VisibilityGate,
		MessageRenderListener,
		AttachActions,
		BubblePopupWindow.Listener {

	/**
	 * Keys for the footer blocks; footerBlocks is typed by it, while the ad bar holder is keyed by
	 * AdPlacement, which has the same four names.
	 */
	enum FooterBlock {
		SMART_REPLY,
		CARD,
		DFP_AD_BAR,
		BOTTOM_AD_BAR
	}

	/**
	 * Pairs a DFP ad view with the container it lives in, so both can be added to the ad bar as
	 * one view.
	 */
	private static class DfpBannerHolder {
		@NonNull
		private final PublisherAdView adView;
		@NonNull
		private final ViewGroup container;

		DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
			this.adView = adView;
			// The container is inflated without a parent, and the ad view is added to it at once,
			// so a holder always contains its ad view from construction on.
			container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
			addAdView();
		}

		private void addAdView() {
			// The ad takes the full container width and only as much height as it needs.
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

	/**
	 * Forwards each scroll of the message container to the banner binder's scroll callback,
	 * ignoring dx and dy, and always answers LISTENING so the registry keeps it.
	 */
	private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {
		@NonNull
		private CardListAdapter.ScrollCallback listener;

		MessageScrollListener(@NonNull CardListAdapter.ScrollCallback listener) {
			this.listener = listener;
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
			listener.onScroll();
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	/**
	 * Opens the folder picker after the base permission check passes; the chosen folder comes back
	 * to onActivityResult under SAVE_ATTACHMENT, where the current attachClickActions handler
	 * saves into it.
	 */
	private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {

		private static final long serialVersionUID = -7373053558497504154L;

		SaveAttachmentEvent(MailViewFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			// If the base permission check throws, the following lines do not run, so no picker is
			// opened without the permission.
			super.access(accessCallBackHolder);
			MailViewFragment fragment = getFragmentOrThrow();
			Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
			// Asks the file browser to allow choosing folders only, since the result is a target
			// directory, not a file.
			intent.putExtra("extra_only_folder", true);
			fragment.startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT);
			fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
			onEventComplete();
		}
	}

	/**
	 * Maps an action to an intent for a saved file; NONE yields null, which startExternalActivity
	 * ignores, so a plain save opens nothing.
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

	/**
	 * Checks folder access while skipping the PIN and authorization checks; a data manager that is
	 * not ready is rethrown to the caller, and any other access failure switches the fragment to
	 * ACCESS_DENIED before the event is completed.
	 */
	private static class FolderAccessCheckEvent extends FragmentAccessEvent<MailViewFragment> {
		private final long mFolderId;

		protected FolderAccessCheckEvent(MailViewFragment fragment, long mFolderId) {
			super(fragment);
			this.mFolderId = mFolderId;
		}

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
				getFragmentOrThrow().applyPendingState(State.ACCESS_DENIED);
				onEventComplete();
			}
		}
	}

	/**
	 * Holds a visibility flag that is the negation of the constructor argument; passing null fails
	 * on unboxing.
	 */
	static class BannerPlacement {
		private final boolean visible;

		BannerPlacement(Boolean hidden) {
			visible = !hidden;
		}

		/**
		 * The name argument is ignored; the placement is always "banner".
		 */
		public String getPlacement(String name) {
			return "banner";
		}

		public boolean isVisible() {
			return visible;
		}
	}

	/**
	 * Keeps the click listener that is current: the default saves all attachments to the cloud,
	 * and setAttach switches it to a single attachment.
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

	/**
	 * Saves one attachment to the cloud on click; a null attachment makes the click do nothing.
	 */
	private class AttachClickListener implements View.OnClickListener {
		private final Attach attach;

		AttachClickListener(Attach attach) {
			this.attach = attach;
		}

		@Override
		public void onClick(View v) {
			if (attach != null) {
				saveAttachToCloud(attach);
			}
		}
	}

	/**
	 * Builds fragments whose arguments carry the header and the primary flag; arguments are kept
	 * by the framework across recreation, and readArguments reads them back in onCreate.
	 */
	private static final class FragmentFactory {
		private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
			return newInstance(headerInfo, false);
		}

		/**
		 * Example: a header in the Sent folder with isPrimaryFragment true gives a
		 * MailHeaderFromToFragment whose arguments hold the header under extra_mail_header_info
		 * and true under extra_is_primary_fragment.
		 */
		private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimaryFragment) {
			Bundle extra = new Bundle();
			extra.putParcelable("extra_mail_header_info", headerInfo);
			extra.putBoolean("extra_is_primary_fragment", isPrimaryFragment);
			MailViewFragment fragment = createFragment(headerInfo);
			fragment.setArguments(extra);
			return fragment;
		}

		private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
			// Messages of the Sent folder are shown by a dedicated fragment
			return headerInfo != null && headerInfo.getFolderId() == MailBoxFolder.SENT
					? new MailHeaderFromToFragment() : new MailViewFragment();
		}
	}

	private static final Log LOG = Log.getLog(MailViewFragment.class);
	private String account;
	private PdfPrintWebViewClient webViewClient;
	private boolean expanded;
	private LetterView senderAvatar;
	private LetterView firstRecipientAvatar;
	private LetterView secondRecipientAvatar;
	private View headerContainer;
	private View detailsContainer;
	private View toolbarView;
	private View unableToLoadView;
	private View protectedFolderView;
	private View retryBlock;
	private View retryButton;
	private View dkimView;
	private ToggleButton detailsToggle;
	private TextView statusText;
	private View progressView;
	private MailViewListener mailViewListener;
	private View contentRoot;
	private ViewGroup rootContainer;
	private MailViewImagePresenter imagePresenter;
	private CommonDataManager dataManager;
	private MailApplication application;
	private LinearLayout actionsLayout;
	private ActionBarHelper actionBarHelper;
	private ActionBarHelper.Listener actionBarListener;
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
	private RecyclerView attachmentsRecyclerView;
	private ViewGroup footerContainer;
	private DfpBannerHolder dfpBanner;
	private CardListAdapter cardsAdapter;
	private SortedHeaderContainer<FooterBlock> footerBlocks;
	private AttachClickListenerHolder attachClickListenerHolder = new AttachClickListenerHolder();
	private Collection<AttachMoney> moneyAttaches = new ArrayList<>();
	private MailFooterState footerState = MailFooterState.DISABLED;
	private NewMailHelper newMailHelper = new NewMailHelper(this);
	private int headerHeight = 0;
	private int footerHeight = 0;
	/**
	 * Current lifecycle state. createView moves it from INITIALIZATION_STARTED to
	 * INITIALIZATION_FINISHED, and every later change goes through setState, which runs the new
	 * state's apply.
	 */
	private State state = State.INITIALIZATION_STARTED;
	/**
	 * A state that arrived while the fragment was not resumed; onResume applies it once and clears
	 * it, and onInitializationFailed clears it so the error state is not replaced.
	 */
	private State pendingState = null;
	/**
	 * Main-thread handler; the render callbacks post through it so views are touched only on the
	 * main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One registry is set as the container's scroll listener and fans scrolls out to listeners
	 * registered at positions: analytics, toolbar, DFP ad, top ad and bottom ad.
	 */
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	/**
	 * Starts in onResume, saves in onSaveInstanceState, and creates the banner loaders used by
	 * showBanners.
	 */
	private ContentController viewTracker = new ContentController();
	/**
	 * Posted tasks must be removed in onDetach, since getWebView is null after onDestroyView.
	 */
	private Runnable invalidateTask = new Runnable() {
		@Override
		public void run() {
			getWebView().invalidate();
		}
	};
	private boolean layoutRequested = false;
	/**
	 * Set by the first onContentReady so that parseBodyHtml runs from there only once.
	 */
	private boolean layoutReady = false;
	private View.OnClickListener collapseDetailsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			updateHiddenBlock(false);
		}
	};
	private View.OnClickListener expandDetailsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			updateHiddenBlock(true);
		}
	};
	/**
	 * Shows the blocked images and then logs which view-mode preference was active when the user
	 * asked for them.
	 */
	private View.OnClickListener showImagesClickListener = new View.OnClickListener() {
		@Override
		@Analytics
		public void onClick(View view) {
			imagePresenter.showImages();
			ContextWrapper activity;
			// When the fragment is not added, a DummyContext is used and the instanceof check
			// below skips the event.
			if (isAdded()) {
				activity = getActivity();
			} else {
				activity = new DummyContext();
			}
			Map<String, String> params = new LinkedHashMap<>();
			params.put("preference_state", String.valueOf(getViewMode()));
			if (!(activity instanceof DummyContext)) {
				AnalyticsTracker.from(activity).trackEvent("Show_Images_Btn_Pressed_Event", params);
			}
		}
	};
	/**
	 * Registered in State.onViewCreated and unregistered in onDestroyView; a change to stored
	 * messages reloads the header from the folder cache through requestCurrentMessage.
	 */
	private final ResourceObserver mailMessageObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message") {
		@Override
		public void onChanged() {
			LOG.d("onChanged");
			requestCurrentMessage();
		}

		@Override
		public void onInvalidated() {
			LOG.d("onInvalidated");
		}
	};
	/**
	 * Reloads money attachments by the content's generated id; changes that arrive before the
	 * content is loaded are ignored.
	 */
	private final ResourceObserver moneyAttachmentsObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments") {
		@Override
		public void onChanged() {
			if (messageContent != null) {
				handleAccessEvent(new AttachMoneyLoadEvent(MailViewFragment.this, messageContent.getGeneratedId()));
			}
		}
	};
	/**
	 * Opens the configured DKIM help page; updateDrawState only removes the underline, and the
	 * link colour comes from the ForegroundColorSpan in buildWarningText.
	 */
	private final ClickableSpan dkimLearnMoreSpan = new ClickableSpan() {
		@Override
		public void onClick(View view) {
			LOG.d("There was a click on the link to learn more about dkim");
			ChromeTabsLauncher.forUrl(getConfiguration().getDkimMoreUrl())
					.launch(getActivity());
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			paint.setUnderlineText(false);
		}
	};
	/**
	 * Added in onResume and removed in onPause, so the content-appeared event is tracked only
	 * while the fragment is resumed.
	 */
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
	/**
	 * Callback of printMessage's HTML request; only an OK result runs the activity task with the
	 * loaded content.
	 */
	private CommandCallback activityTaskCallback = new CommandCallback() {
		@Override
		public void onCommandComplete(MailCommand command) {
			if (DbResultHelper.statusOK(command.getResult())) {
				AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) command.getResult();
				new MessageActivityTask(application, (MailMessageContent) result.getItem())
						.run(getActivity());
			}
		}
	};
	/**
	 * Callback of the save-as-PDF request in ensureDownloadDirectory; the task loads the HTML
	 * through webViewClient, whose onPageFinished then calls startPrint.
	 */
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
	/**
	 * Turns a tap on a money card into the cancel-transaction dialog; the item at the position is
	 * cast to AttachMoneyViewModel.
	 */
	private ClickableItemAdapter.OnItemClickListener moneyItemClickListener = new ClickableItemAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			AttachItem item = attachAdapter.getItem(position);
			showCancelTransactionDialog(CastUtils.cast(item, AttachMoneyViewModel.class));
		}
	};
	private TextView attachCountLabel;
	private View showImagesLayout;
	private int lineHeightPadding;
	/**
	 * Set once the money request for the attachments has been sent, so it is sent only once.
	 */
	private boolean moneyRequested = false;
	private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Loads the message again, this time letting a protected folder ask for its password.
			loadMessage(true);
		}
	};

	/**
	 * The loader delivers a String, which onShareLoaded shows as a toast after destroying the
	 * loader.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onShareLoaded(loader, (String) data);
	}

	/**
	 * The dialog reports to this fragment under CANCEL_TRANSACTION; commitAllowingStateLoss lets
	 * it be shown even after state was saved.
	 */
	private void showCancelTransactionDialog(AttachMoneyViewModel model) {
		DialogFragmentBase dialog = CancelMoneyTransactionDialog.newInstance(model.getId(), "SENT");
		dialog.setTarget(this, RequestCode.CANCEL_TRANSACTION);
		getFragmentManager().beginTransaction().add(dialog, "cancel_money").commitAllowingStateLoss();
	}

	/**
	 * Enables or disables the read and flag toggles together.
	 */
	private void setButtonsEnabled(boolean isEnabled) {
		unreadView.setEnabled(isEnabled);
		flagView.setEnabled(isEnabled);
	}

	public State getState() {
		return state;
	}

	/**
	 * Order: reset and clear content, hide loading, then show the error views. The retry button is
	 * made visible only here; showLoadingState hides it again.
	 */
	private void showErrorState(boolean showRetry) {
		resetContentState();
		clearContent();
		hideLoading();
		unableToLoadView.setVisibility(View.VISIBLE);
		retryBlock.setVisibility(View.VISIBLE);
		// showRetry comes from contentMissing, which is true for every failure except NO_MSG, so a
		// message that no longer exists gets no retry button.
		if (showRetry) {
			retryButton.setVisibility(View.VISIBLE);
		}
		mailViewListener.onMessageLoadFailed(headerInfo.getMailMessageId());
		webView.setVisibility(View.GONE);
	}

	private void hideProtectedFolderMessage() {
		protectedFolderView.setVisibility(View.GONE);
	}

	/**
	 * Replaces everything below the header with the protected-folder notice: content cleared,
	 * errors hidden, actions, toggles and attachment panel disabled or hidden, and the subject set
	 * to the empty-subject placeholder.
	 */
	private void showProtectedFolderMessage() {
		clearContent();
		hideLoading();
		unableToLoadView.setVisibility(View.GONE);
		retryBlock.setVisibility(View.GONE);
		protectedFolderView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		((TextView) protectedFolderView.findViewById(R.id.message_in_protected_folder))
				.setText(getProtectedFolderMessage());
		actionsLayout.setVisibility(View.GONE);
		unreadView.setEnabled(false);
		flagView.setEnabled(false);
		mailViewListener.onMessageAccessDenied(headerInfo.getMailMessageId());
		attachPanel.setVisibility(View.GONE);
		setSubject(null);
	}

	protected String getProtectedFolderMessage() {
		// The folder lookup needs the activity to implement AccessibilityErrorDelegate; a folder
		// that is not found gives the generic text without a name.
		long folderId = getHeaderInfo().getFolderId();
		MailBoxFolder folder = dataManager.getFolder(
				new AccessCallBackHolder((AccessibilityErrorDelegate) getActivity(), null), folderId);
		String folderName;
		if (folder == null) {
			folderName = null;
		} else {
			folderName = folder.getName(getActivity());
		}
		return folderName == null ? getString(R.string.message_in_protected_folder)
				: getString(R.string.message_in_protected_folder_template, folderName);
	}

	/**
	 * Creates a fragment that is not marked as primary, so parseBodyHtml will not render its body.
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
		// The activity is expected to serve as both the view listener and the actions handler for
		// the toolbar.
		mailViewListener = CastUtils.cast(activity, MailViewListener.class);
		actionBarController = CastUtils.cast(activity, MailActionsHandler.class);
		// The print client is created per attach and its fragment reference is cleared again in
		// onDetach.
		webViewClient = new PdfPrintWebViewClient(this);
		// The same lazily created listener is added here and removed in onDetach, which keeps the
		// pair balanced.
		getActionBarConfig(activity).addListener(getListener());
		LOG.d("onAttach");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removes a pending invalidate so it does not run once the fragment is detached.
		mainHandler.removeCallbacks(invalidateTask);
		getActionBarConfig(getActivity()).removeListener(getListener());
		webViewClient.clearFragment();
		LOG.d("onDetach");
	}

	@Override
	@UseCaseAnalytics
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remembered so the image analytics can tell a restored fragment from a fresh one.
		restoredFromState = savedInstanceState != null;
		// The presenter is created before the saved state is read, so restoreState below has an
		// instance to restore into.
		imagePresenter = createImagePresenter(new MailViewPrefs(PreferenceManager.getDefaultSharedPreferences(getContext()),
				getContext()), this);
		if (savedInstanceState != null) {
			attachInformation = (Attach) savedInstanceState.getSerializable("selected_attach");
			setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
			MailViewImagePresenterImpl.State imageLoaderState =
					savedInstanceState.getParcelable("extra_image_loader_state");
			if (imageLoaderState != null) {
				imagePresenter.restoreState(imageLoaderState);
			}
		}
		// The application and data manager are taken here because readArguments and most later
		// work depend on them.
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
		// The transition extra holds a decimal id into the EventRegistry; for example "42" looks
		// up event 42 and adds it when present. A non-numeric value makes parseInt throw.
		Bundle extras = intent.getExtras();
		List<Detachable<?>> detachables = new ArrayList<>();
		if (extras != null) {
			String key = extras.getString("extra_mail_view_transition", null);
			if (!TextUtils.isEmpty(key)) {
				int id = Integer.parseInt(key);
				Detachable<?> detachable = (Detachable<?>) EventRegistry.from(getContext()).get(id);
				if (detachable != null) {
					detachables.add(detachable);
				}
			}
			// The extra is removed so handling the same intent again yields no detachable.
			intent.removeExtra("extra_mail_view_transition");
		}
		return detachables;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only the visible fragment builds the menu; clear drops items added before, so the two
		// menu resources are inflated onto an empty menu.
		if (isVisible()) {
			menu.clear();
			inflater.inflate(R.menu.mailview_actions, menu);
			inflater.inflate(R.menu.mailview_additional_actions, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	private String accountEmail;
	private MailActionsHandler actionBarController;
	private CardListAdapter cardListAdapter;
	private int contentPadding = 0;
	private AttachInformation attachInformation = null;
	private Runnable invalidateWebViewRunnable = new Runnable() {
		@Override
		public void run() {
			MailViewFragment.this.getWebView().invalidate();
		}
	};

	private class SaveToCloudClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MailViewFragment.this.saveAttachmentsToCloud();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		int archiveItemId = com.my.mail.R.id.toolbar_mailview_action_archive;
		if (isVisible()) {
			actionBarController.prepareOptionsMenu();
			LOG.d("onPrepareOptionsMenu, " + headerInfo.getSubject());
			long folderId = headerInfo.getFolderId();
			boolean outbox = MailBoxFolder.isOutbox(headerInfo.getFolderId());
			// Sent, Drafts and the outbox lose both spam and unspam items; Spam
			// keeps only unspam; every other folder keeps only spam.
			if (folderId != MailBoxFolder.SENT && folderId != MailBoxFolder.DRAFTS && !outbox) {
				if (folderId == MailBoxFolder.SPAM) {
					menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_spam);
				} else {
					menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_unspam);
				}
			} else {
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_spam);
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_unspam);
			}
			if (dataManager.needArchiveAction() && !outbox) {
				// SHOW_AS_ACTION_NEVER moves one item to the overflow: delete when the archive
				// action is shown in this folder, otherwise archive. A missing item here would
				// throw, since findItem's result is not checked.
				menu.findItem(dataManager.showArchiveActionInCurrentFolder() ? com.my.mail.R.id.toolbar_mailview_action_delete
						: archiveItemId).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_archive);
			}
			if (!PrintSupport.isAvailable()) {
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_print);
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_save_as_pdf);
			}
			if (!canUnsubscribe()) {
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_unsubscribe);
			}
			if (hasNoMultipleAttachments()) {
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_save_all_attachments);
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_share_all_attachments);
			}
			if (!dataManager.isFeatureSupported(MailFeature.REDIRECT_MAIL, new Void[0]) || outbox) {
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_redirect);
			}
			if (!dataManager.isFeatureSupported(MailFeature.SAVE_TO_CLOUD, new Void[0])) {
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_save_to_cloud);
			}
			// The item is found again because it may have been removed just above.
			MenuItem item = menu.findItem(com.my.mail.R.id.toolbar_mailview_action_save_to_cloud);
			if (item != null) {
				// With loaded content and no attachments the item is dropped; with attachments its
				// title uses the plural for the count, for example 3 gives the three-item form.
				// Before content loads the item keeps its default title.
				if (messageContent != null && messageContent.getAttachCount() == 0) {
					menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_save_to_cloud);
				} else if (messageContent != null) {
					item.setTitle(getResources()
							.getQuantityString(com.my.mail.R.plurals.save_attachments_to_cloud, messageContent.getAttachCount()));
				}
			}
			if (outbox) {
				menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_move);
			}
			// Whatever items remain are then enabled only if content has loaded.
			updateMenuItemsEnabled(menu);
		}
	}

	/**
	 * An empty string stands for no header, so callers never get null.
	 */
	String getMessageId() {
		return headerInfo == null ? "" : headerInfo.getMailMessageId();
	}

	@Override
	protected View getCoordinatorView() {
		return getActivity().findViewById(com.my.mail.R.id.coordinator_layout);
	}

	private ActionBarHelper.Config getActionBarConfig(Activity activity) {
		// The activity or one of its wrappers must be an ActionBarOwner.
		return ActivityUtils.findActivity(activity, ActionBarOwner.class).getActionBarConfig();
	}

	private void updateMenuItemsEnabled(Menu menu) {
		boolean enabled;
		// Items act on the loaded message, so they stay disabled until messageContent is set.
		if (getMailContent() != null) {
			enabled = true;
		} else {
			enabled = false;
		}
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_move, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_spam, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_unspam, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_archive, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_delete, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_print, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_redirect, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_save_to_cloud, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_save_as_pdf, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_unsubscribe, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_save_all_attachments, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_share_all_attachments, enabled);
		setMenuItemEnabled(menu, com.my.mail.R.id.toolbar_mailview_action_redirect, enabled);
	}

	private void setMenuItemEnabled(Menu menu, int itemId, boolean enabled) {
		// Removed items are not found and are skipped by this null check.
		MenuItem item = menu.findItem(itemId);
		if (item != null) {
			item.setEnabled(enabled);
		}
	}

	private boolean hasNoMultipleAttachments() {
		// True when nothing is loaded or there are fewer than two attachments; a count of 1 gives
		// true and hides the bulk save and share items.
		return messageContent == null || messageContent.getAttachCount() < 2;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// RESULT_CANCELED is set before going back so the caller sees a cancel.
			case android.R.id.home:
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().onBackPressed();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_save_to_cloud:
				saveAttachmentsToCloud();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_move:
				moveToFolder();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_spam:
				markAsSpam();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_unspam:
				markAsNotSpam();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_archive:
				archiveMessage();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_delete:
				LOG.d("mMailHeader.getMailMessageId() " + headerInfo.getMailMessageId());
				deleteOrMoveToBin();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_redirect:
				redirect();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_print:
				printMessage();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_save_as_pdf:
				// Save as PDF first passes a permission check, then ensureDownloadDirectory
				// prepares the folder and requests the HTML.
				handleAccessEvent(new DownloadDirectoryEvent(this));
				break;
			case com.my.mail.R.id.toolbar_mailview_action_unsubscribe:
				unsubscribeMail();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_save_all_attachments:
				saveAllAttachments();
				break;
			case com.my.mail.R.id.toolbar_mailview_action_share_all_attachments:
				shareAllAttachments();
				break;
			default:
				// Unknown items are left to the base class, whose answer is returned.
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void shareAllAttachments() {
		if (messageContent != null) {
			// Shares files, links and cloud attachments together; accountEmail holds the sender
			// set by bindAttaches.
			handleAccessEvent(new ShareAllAttachesEvent(this, getAllAttachments(), getHeaderInfo().getMailMessageId(), accountEmail));
		}
	}

	private void saveAllAttachments() {
		if (messageContent != null) {
			// The downloads directory path is resolved now and passed to the event as the save
			// target.
			String absolutePath = StorageLocations.from(getContext()).getDownloadsDir().getAbsolutePath();
			handleAccessEvent(new SaveAllAttachesEvent(this, getAllAttachments(), getHeaderInfo().getMailMessageId(), accountEmail, absolutePath));
		}
	}

	private Collection<AttachInformation> getAllAttachments() {
		// Order is files, links, cloud, then cloud stock; money attachments are not included. The
		// collections are filled by bindAttaches.
		Collection<AttachInformation> collection = new ArrayList<>();
		collection.addAll(attachments);
		collection.addAll(attachLinks);
		collection.addAll(cloudAttachments);
		collection.addAll(cloudStockAttachments);
		return collection;
	}

	@Analytics
	private void saveAttachmentsToCloud() {
		// No attachment of ATTACHMENT disposition means nothing can be saved to the cloud, so a
		// toast with the plural for the total count is shown instead.
		if (messageContent.getAttachList(Attach.Disposition.ATTACHMENT).isEmpty()) {
			String quantityString = getResources()
					.getQuantityString(com.my.mail.R.plurals.save_to_cloud_unsupported_attachments,
					messageContent.getAttachCount());
			Toast.makeText(getActivity(), quantityString, Toast.LENGTH_SHORT).show();
		} else if (getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD") == null) {
			// The retry target is set to every attach before the dialog is created, so a failed save
			// retries all of them.
			clickHandler.resetClickListener();
			CloudSaveDialog dialog = CloudSaveDialogs.create(getResources(), messageContent);
			dialog.setResultTarget(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
			getFragmentManager().beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
		}
		// Analytics event is only sent while attached to an activity
		ContextWrapper activity;
		if (isAdded()) {
			activity = getActivity();
		} else {
			activity = new EmptyContext();
		}
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", "SaveToCloud");
		if (!(activity instanceof EmptyContext)) {
			AnalyticsTracker.from(activity).logEvent("Message_Attach_Action", map);
		}
	}

	/**
	 * Saves one attachment; the retry target becomes this attachment before the dialog appears, so
	 * a failed save retries only it. The tag check keeps a second dialog from opening.
	 */
	private void saveAttachToCloud(Attach attach) {
		if (getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD") == null) {
			clickHandler.setAttachListener(attach);
			CloudSaveDialog dialog = CloudSaveDialogs.create(getResources(), attach);
			dialog.setResultTarget(this, RequestCode.SAVE_TO_CLOUD);
			getFragmentManager().beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
		}
	}

	/**
	 * Subclasses may return another layout, which must still contain the message container id.
	 */
	protected int getContentLayoutId() {
		return com.my.mail.R.layout.mailview_message_container;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.d(System.currentTimeMillis() + " onCreateView start");
		View view = inflater.inflate(getContentLayoutId(), container, false);
		// Tags the root view with the message id's hash code boxed as a Long, so the same message
		// always gets the same tag.
		view.setTag(com.my.mail.R.id.tag_item_id, Long.valueOf(headerInfo.getMailMessageId().hashCode()));
		messageContainer = (MailMessageContainer) view.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_view);
		headerView = (ViewGroup) inflater.inflate(com.my.mail.R.layout.mailview_header, messageContainer, false);
		contentView = inflater.inflate(com.my.mail.R.layout.mailview_toggle_view, null);
		// The container reports every scroll to the registry, which fans it out to the listeners
		// registered later.
		messageContainer.setScrollListener(scrollRegistry);
		messageContainer.setNeedDrawBody(true);
		showImagesLayout = headerView.findViewById(com.my.mail.R.id.show_images_layout);
		// The "show images" row takes no space until made visible.
		showImagesLayout.setVisibility(View.GONE);
		showImagesLayout.setOnClickListener(showImagesClickListener);
		webView = messageContainer.getWebView();
		// The bridge gets this fragment as its listener, so scripts in the page reach
		// onContentHeightChanged, onRendered and onRenderRequested.
		webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
		webView.addActionModeListener(this);
		BaseWebView.ActionModeListener activity;
		// Both the fragment and, when it implements the interface, the activity follow the
		// WebView's text-selection mode.
		if (getActivity() instanceof BaseWebView.ActionModeListener) {
			activity = (BaseWebView.ActionModeListener) getActivity();
		} else {
			activity = null;
		}
		if (activity != null) {
			webView.addActionModeListener(activity);
		}
		// The web view starts INVISIBLE, keeping its layout space, while the body is also
		// hidden below.
		webView.setVisibility(View.INVISIBLE);
		setupWebView();
		messageContainer.setHeader(headerView);
		setBodyVisible(false);
		progressView = headerView.findViewById(com.my.mail.R.id.progress_bar);
		retryBlock = headerView.findViewById(com.my.mail.R.id.retry_block);
		retryButton = headerView.findViewById(com.my.mail.R.id.retry);
		// Retrying reloads without the password prompt, unlike the enter-password button.
		retryButton.setOnClickListener(refreshClickListener);
		protectedFolderView = headerView.findViewById(com.my.mail.R.id.access_denied_block);
		protectedFolderView.findViewById(com.my.mail.R.id.enter_password).setOnClickListener(enterPasswordClickListener);
		unableToLoadView = headerView.findViewById(com.my.mail.R.id.unable_to_load_message);
		attachCountLabel = (TextView) headerView.findViewById(com.my.mail.R.id.mailbox_attach_count_label);
		attachPanel = headerView.findViewById(com.my.mail.R.id.mailbox_mailcontent_attachcounter_view);
		subjectView = (TextView) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_theme);
		dateView = (TextView) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_date);
		actionsLayout = (LinearLayout) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_actions);
		flagView = (CheckableImageView) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_flagged);
		// The state-list icons show checked and enabled states; setFlagState and setUnreadChecked
		// set them.
		flagView.setImageDrawable(createFlagIcon(getResources()));
		flagView.setOnClickListener(new FlagClickListener());
		unreadView = (CheckableImageView) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_readed);
		unreadView.setImageDrawable(createUnreadIcon(getResources()));
		unreadView.setOnClickListener(new ReadStateClickListener());
		toggleButton = (ToggleButton) contentView.findViewById(com.my.mail.R.id.toggle_btn);
		// The details toggle stays disabled until LOADED_CONTENT_OK enables it.
		toggleButton.setEnabled(false);
		updateToggleWidth();
		footerLayout = (LinearLayout) headerView.findViewById(com.my.mail.R.id.from_to_layout);
		// The from/to layout comes from getLayoutResId, which subclasses can change, and is
		// attached straight into footerLayout.
		inflater.inflate(getLayoutResId(), footerLayout, true);
		rootContainer = (ViewGroup) headerView.findViewById(com.my.mail.R.id.read_msg_ad_block);
		// bindHeaderInfo runs only after all header views above are assigned, because it fills them.
		bindHeaderInfo(headerInfo, false);
		recyclerView = (RecyclerView) headerView.findViewById(com.my.mail.R.id.attachments_gallery);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		// The attachment gallery scrolls sideways.
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		contentPadding = (int) getResources().getDimension(com.my.mail.R.dimen.mail_view_letter_content_padding);
		lineHeightPadding = (int) getResources().getDimension(com.my.mail.R.dimen.mail_view_line_height_padding);
		// A loader that survived recreation is reattached to this instance so its result still
		// arrives.
		if (isContentLoaderActive()) {
			initContentLoader();
		}
		LOG.d(System.currentTimeMillis() + " onCreateView finish");
		// Only a fresh fragment moves to INITIALIZATION_FINISHED; a later state already reached is
		// kept.
		if (state == State.INITIALIZATION_STARTED) {
			setState(State.INITIALIZATION_FINISHED);
		}
		// The ad bar holder uses this fragment as its visibility gate through isAllowed.
		adBarHolder = new SortedHeaderContainer<>(getActivity(), this);
		scrollRegistry.register(ScrollRegistry.Position.MESSAGE_SHOWED, new ScrollAnalyticsListener());
		// The DFP banner is created now but is added to the ad bar only in showDfpAdBar.
		initAdView();
		return view;
	}

	private CheckableImageView checkableIcon;
	private View contentView;
	private ToggleButton toggleButton;
	private ActionBarHelper actionMenuHelper;
	private ActionBarHelper.UiListener listener;
	private View attachPanel;
	private RecyclerView recyclerView;
	private AttachCardsAdapter attachAdapter;
	private ViewGroup headerView;
	private CardListAdapter adapter;
	private boolean primaryFragment = false;
	/**
	 * Retry button handler: reloads the message without the password prompt.
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			loadMessage(false);
		}
	};

	public static Drawable createUnreadIcon(Resources res) {
		// A StateListDrawable uses the first entry that matches, so the order runs from most to
		// least specific: checked and enabled, checked, enabled, then the wildcard. Example: a
		// checked but disabled view gets the second, dimmer drawable.
		final StateListDrawable icon = new StateListDrawable();
		// Each drawable is created and mutated separately so tinting one does not change the
		// others.
		Drawable unreadChecked = VectorDrawableCompat.create(res, R.drawable.ic_unread_checked, null).mutate();
		DrawableCompat.setTint(unreadChecked, res.getColor(R.color.contrast_primary));
		icon.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, unreadChecked);
		unreadChecked = VectorDrawableCompat.create(res, R.drawable.ic_unread_checked, null).mutate();
		DrawableCompat.setTint(unreadChecked, res.getColor(R.color.contrast_primary_disabled));
		icon.addState(new int[]{android.R.attr.state_checked}, unreadChecked);
		Drawable unreadUnchecked = VectorDrawableCompat.create(res, R.drawable.ic_unread_normal, null).mutate();
		DrawableCompat.setTint(unreadUnchecked, res.getColor(R.color.gray_normal));
		icon.addState(new int[]{android.R.attr.state_enabled}, unreadUnchecked);
		unreadUnchecked = VectorDrawableCompat.create(res, R.drawable.ic_unread_normal, null).mutate();
		DrawableCompat.setTint(unreadUnchecked, res.getColor(R.color.gray_disabled));
		icon.addState(StateSet.WILD_CARD, unreadUnchecked);
		return icon;
	}

	public static Drawable createFlagIcon(Resources res) {
		// Same four-state layout as the unread icon, with the flag colours for the checked states.
		final StateListDrawable icon = new StateListDrawable();
		Drawable flagChecked = VectorDrawableCompat.create(res, R.drawable.ic_flag_checked, null).mutate();
		DrawableCompat.setTint(flagChecked, res.getColor(R.color.ic_flag_checked));
		icon.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, flagChecked);
		flagChecked = VectorDrawableCompat.create(res, R.drawable.ic_flag_checked, null).mutate();
		DrawableCompat.setTint(flagChecked, res.getColor(R.color.ic_flag_checked_disabled));
		icon.addState(new int[]{android.R.attr.state_checked}, flagChecked);
		Drawable flagUnchecked = VectorDrawableCompat.create(res, R.drawable.ic_flag_normal, null).mutate();
		DrawableCompat.setTint(flagUnchecked, res.getColor(R.color.gray_normal));
		icon.addState(new int[]{android.R.attr.state_enabled}, flagUnchecked);
		flagUnchecked = VectorDrawableCompat.create(res, R.drawable.ic_flag_normal, null).mutate();
		DrawableCompat.setTint(flagUnchecked, res.getColor(R.color.gray_disabled));
		icon.addState(StateSet.WILD_CARD, flagUnchecked);
		return icon;
	}

	@Override
	protected void onInitializationFailed() {
		super.onInitializationFailed();
		// The pending state is dropped so onResume cannot replace the error state.
		pendingState = null;
		setState(State.INITIALIZATION_ERROR);
	}

	public void updatePadding(boolean margin) {
		// Without both the header view and the controller, no padding is applied.
		if (headerView != null && actionBarController != null) {
			final int padding = actionBarController.getTopPadding(margin);
			headerView.setPadding(headerView.getPaddingLeft(), padding,
					headerView.getPaddingRight(), headerView.getPaddingBottom());
			webView.requestLayout();
		}
	}

	ActionBarHelper.UiListener getListener() {
		// One instance is created and reused, so the listener removed in onDetach is the same one
		// added in onAttach.
		if (listener == null) {
			listener = new ToolbarScrollChecker();
		}

		return listener;
	}

	protected int getLayoutResId() {
		return R.layout.mailview_header_from_to;
	}

	private void updateToggleWidth() {
		// Wide enough for the longer of the two upper-case labels plus padding; for example, with
		// labels of 40 and 52 pixels and 8 pixels padding on each side, the minimum width is 68.
		final int width = (int) (toggleButton.getPaddingLeft()
				+ toggleButton.getPaddingRight()
				+ Math.max(toggleButton.getPaint().measureText(getString(R.string.mailbox_hide).toUpperCase()),
						toggleButton.getPaint().measureText(getString(R.string.mailbox_show).toUpperCase())));
		contentView.setMinimumWidth(width);
	}

	public void configureWebView(WebView w) {
		// No caching, pinch zoom without on-screen controls, wide viewport, long press allowed for
		// context menus, and no overscroll effect.
		w.setVerticalScrollBarEnabled(true);
		w.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		w.setLongClickable(true);
		w.setInitialScale(1);
		final WebSettings webSettings = w.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		w.getSettings().setDisplayZoomControls(false);
		w.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The state hook runs first; in INITIALIZATION_FINISHED it starts loading the message.
		state.onViewCreated(this);
		super.onViewCreated(view, savedInstanceState);
	}

	public void finishWebActionMode() {
		if (webView != null) {
			webView.finishActionMode();
		}
	}

	protected void clearNotificationIfShown() {
		// The notification is cleared only when the actions handler reports that it holds this
		// message.
		String mailMessageId = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (mailMessageId != null && actionBarController != null && actionBarController.hasMessage(mailMessageId)) {
			clearNotification();
		}
	}

	public void clearNotification() {
		final String mailMessageId = headerInfo == null ? null : headerInfo.getMailMessageId();
		if (mailMessageId != null) {
			final String account = headerInfo.getAccountName();
			// Builds clear parameters for this account with this message id as the only id.
			final ClearNotificationParams clear = new ClearNotificationParams.Builder(account)
					.setMessageIds(new String[]{headerInfo.getMailMessageId()}).build();
			NotificationHandler.from(getActivity()).clearNotification(clear);
		}
	}

	private void readArguments() {
		final Bundle extras = getArguments();
		if (extras == null) {
			LOG.e("Mail view fragment invoked with null arguments");
		} else {
			readHeaderInfo(extras);
			// Once true, the primary flag is not turned off by the arguments.
			if (!primaryFragment) {
				primaryFragment = getArguments().getBoolean("extra_is_primary_fragment");
			}
		}
	}

	private void readHeaderInfo(Bundle extras) {
		HeaderInfo<?> headerInfo = extras.getParcelable("extra_mail_header_info");
		LOG.d("Header argument is '" + headerInfo);
		// A missing header leaves the field as it was.
		if (headerInfo != null) {
			this.headerInfo = headerInfo;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();

		// The state hook pauses the WebView; the INITIALIZATION_ERROR state skips this.
		state.onPause(this);
		getActivity().overridePendingTransition(0, R.anim.fade_out);
		if (webView != null) {
			webView.removeContentListener(contentListener);
		}

		// Before pausing the DFP view, the message ad tracker is asked to sync.
		if (dfpBanner != null) {
			requestAdsSync();
			dfpBanner.getAdView().pause();
		}
	}

	private void requestAdsSync() {
		((MailApplication) getAppContext()).getDataManager().getAdsManager()
				.tracker(Advertising.Location.MESSAGE).requestSync();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// The state hook runs before super: it checks folder access, attaches the toolbar and
		// resumes the WebView when content exists.
		state.onResume(this);
		super.onResume();
		// Now that the fragment is resumed, a state held back by applyPendingState is applied
		// once.
		if (pendingState != null) {
			setState(pendingState);
			pendingState = null;
		}
		if (webView != null) {
			webView.addContentListener(contentListener);
		}
		// The image presenter starts with the fragment and stops in onDestroy.
		imagePresenter.start();

		if (dfpBanner != null) {
			dfpBanner.getAdView().resume();
		}

		viewTracker.start();
	}

	protected void requestFolderLoad() {
		// Re-checks access to the message's folder on every resume; a denial switches the view to
		// ACCESS_DENIED.
		handleAccessEvent(new FolderAccessEvent(this, headerInfo.getFolderId()));
	}

	public void attachToolbar() {
		// Needs both the activity and the container; the activity must be an ActionBarProvider.
		if (getActivity() != null && messageContainer != null) {
			actionMenuHelper = ((ActionBarProvider) getActivity()).getActionBarHelper();
			ActionBarHelper.ActionModeHolder presenter = obtainPresenter(getActivity());
			// Toolbar hiding follows container scrolls through the TOOLBAR listener.
			scrollRegistry.register(ScrollRegistry.Position.TOOLBAR, new ContainerScrollListener(getActivity(), presenter));
			messageContainer.setClickListener(new MailMessageContainer.ClickListener() {

				@Override
				public void onClicked() {
					// A tap on the message brings the toolbar back.
					actionMenuHelper.setVisibleAnimated(true, true);
				}
			});

			messageContainer.setToolbarAnimator(actionMenuHelper);
		}
	}

	public void dismissDialog() {
		if (dialog != null) {
			// The reference is cleared so a second call does nothing.
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.d("onDestroy");
		imagePresenter.stop();
		// The banner binder exists only after showDfpAdBar ran, hence the null check.
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	public void onDestroyView() {
		LOG.d("onDestroyView");
		dismissDialog();
		// The observers were registered in State.onViewCreated and are removed here with the view.
		dataManager.unregisterObserver(mailMessageObserver);
		dataManager.unregisterObserver(moneyAttachmentsObserver);
		if (webView != null) {
			// The WebView is removed from its parent before destroy, then nulled so later null
			// checks skip it.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		hiddenBlockVisibility = null;
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@UseCaseAnalytics
	private void onMessageContentLoaded() {
		// Binding needs both the loaded content and a built view; the header is rebound from the
		// content so the full sender and recipients replace the list data.
		if (messageContent != null && subjectView != null) {
			LOG.d("loaded messageContent = " + messageContent.getId());
			bindHeaderInfo(createContentHeaderInfo(messageContent), true);
			bindAttaches();
			parseBodyHtml();
			// The menu is rebuilt so onPrepareOptionsMenu sees the loaded content.
			getActivity().invalidateOptionsMenu();
			notifyEmailBodyLoaded();
		}

		// When the fragment is not added, AnalyticsAware is used and the instanceof check skips
		// the event.
		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		String messageId = String.valueOf(getMessageId());
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).track(MailViewUseCase.MESSAGE_CONTENT_LOADED, messageId);
		}
	}

	public void notifyEmailBodyLoaded() {
		// Only the fragment the activity reports as current tells the data manager the body was
		// loaded.
		if (isActiveFragment() && messageContent != null) {
			dataManager.onEmailBodyLoaded(messageContent);
		}
	}

	@Analytics
	public void trackAdsView() {
		updateFooter();
		clearMenuSelection();
		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map<String, String> parameters = new LinkedHashMap<>();
		// AdSlot is hidden when the top banner is not visible, and the view event is then not
		// sent.
		AdSlot adSlot = new AdSlot(isBannerVisible());
		parameters.put("type", String.valueOf(adSlot.getBannerKey("banner")));
		boolean hidden = adSlot.isHidden();
		if (!(context instanceof AnalyticsAware) && !hidden) {
			AnalyticsTracker.from(context).track("ads_readmsg_View", parameters);
		}
	}

	public void parseBodyHtml() {
		// Only the primary fragment renders its body; script appending runs as a command and its
		// result goes to MessageContentLoadEvent.
		if (primaryFragment) {
			if (messageContent != null) {
				ScriptAppendCommand command = new ScriptAppendCommand(messageContent.getFormattedBodyHtml());
				dataManager.submitRequest(command, new MessageContentLoadEvent(this));
			}
		}
	}

	@SuppressLint("NewApi")
	private void loadHtmlContent(String content) {
		// The base URL is https plus one of two hosts chosen by the NULL_WEBVIEW_BASE_URL feature;
		// relative links in the body resolve against it.
		String mbUrl = "https://" + getString(CommonDataManager.from(getContext()).getMailboxContext()
				.isFeatureSupported(MailFeature.NULL_WEBVIEW_BASE_URL) ?
				R.string.null_webview_base_host : R.string.webview_base_host);

		webView.loadDataWithBaseURL(mbUrl, content, "text/html", "utf-8", null);
	}

	@Override
	public void onContentHeightChanged(final int contentHeight) {
		// Height reports come from the page, so they are posted to the main thread; the container
		// may be gone by then.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (messageContainer != null) {
					messageContainer.setContentHeight(contentHeight);
				}
			}
		});
	}

	@Override
	public void onRendered(int index) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// After a render, scroll analytics are recomputed, scroll listeners re-evaluated
				// and the open-message traces stopped.
				if (messageContainer != null) {
					updateScrollAnalytics(messageContainer.getContentHeight());
					scrollRegistry.invalidate(messageContainer);
					PerformanceMonitor.from(getAppContext()).getNewMessageTrace().stop();
					PerformanceMonitor.from(getAppContext()).getOpenMailByPushTrace().stop();
				}
			}
		});
	}

	private void updateScrollAnalytics(int contentHeight) {
		if (analyticsListener != null && contentHeight > 0) {
			// An attachment panel with items but no measured height is measured now, with the
			// parent width and a large bounded height, so its height counts in the total.
			if (attachAdapter != null && attachAdapter.getItemCount() > 0 && attachPanel.getMeasuredHeight() == 0) {
				final View parent = (View) attachPanel.getParent();
				attachPanel.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST));
			}
			// Maximum scroll is content plus header, attachments and ad bar, minus the viewport,
			// and never below 0; for example 2000 + 300 + 100 + 200 − 1200 = 1400.
			int maxScroll = Math.max(0, contentHeight + headerView.getHeight()
					+ attachPanel.getMeasuredHeight()
					+ adBarHolder.getContainer().getHeight() - messageContainer.getHeight());
			sendScrollEvents(messageContainer.getScrollContainerY(), maxScroll);
		} else {
			LOG.d("mAnalyticsEventListener is null object or MessageContainer height less zero");
		}
	}

	public void setAnalyticsListener(AnalyticsEventListener listener) {
		analyticsListener = listener;
	}

	private boolean isScrolledPast(int scroll, int position) {
		// Reaching the position exactly counts as past it.
		return scroll >= position;
	}

	private int getSmartReplyScrollOffset() {
		// Heights of the blocks before the smart-reply block plus half of its own; for example 150
		// + 80 / 2 = 190.
		return adBarHolder.getPreviousItemHeight(AdPlacement.SMART_REPLY) + adBarHolder.findItemHeight(AdPlacement.SMART_REPLY) / 2;
	}

	private void sendScrollEvents(int scrollY, int contentHeight) {
		ScrollAnalyticsEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(scrollY, contentHeight, this);
		ScrollAnalyticsEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(scrollY, contentHeight, this);
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	private void setupWebView() {
		configureWebView(webView);
		// Render priority is raised only on API level 17.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and later, mixed HTTP and HTTPS content is allowed only when the
			// configuration enables it.
			int mixedWebContentMode = getConfiguration().isWebViewMixedSourcesEnabled() ?
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
			webView.getSettings().setMixedContentMode(mixedWebContentMode);
		}
		MailApiConfig config = new MailApiConfig(getActivity().getApplicationContext(), "new_mail_api",
				R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
		// The WebView uses the user agent configured for the mail API.
		webView.getSettings().setUserAgentString(config.getUserAgent());
		// JavaScript must be on, since rendering and height reports go through the injected
		// bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				LOG.d("Console message: " + consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}
		});
		// Registering the WebView makes long presses reach onCreateContextMenu.
		registerForContextMenu(webView);
	}

	private LetterView fromBlock;
	private LetterView toBlock;
	private LetterView ccBlock;
	private View ccDivider;
	private View toDivider;

	private LinearLayout footerLayout;
	private View hiddenBlock;
	private FragmentUtils hiddenBlockVisibility;
	private CheckableImageView flagView;
	private CheckableImageView unreadView;
	private boolean contentMissing;

	private NewMailHelper mailActionHandler = new NewMailHelper(this);

	private void showImagesIfNeeded() {
		// Images are shown at once for messages with images or inline attachments.
		if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
			imagePresenter.showImages();
		}
	}

	private HeaderInfo<MailMessageContent> createContentHeaderInfo(MailMessageContent content) {
		// The wrapper takes subject, addresses and date from the content and the flags and folder
		// from the list header.
		return new MessageContentHeaderInfo(content, headerInfo);
	}

	void setFlagState(boolean checked) {
		flagView.setChecked(checked);
		// Setting the state also enables the toggle, which may have been disabled while loading.
		flagView.setEnabled(true);
	}

	private void bindHeaderInfo(HeaderInfo<?> header, boolean isPrimary) {
		setSubject(header.getSubject());
		// The read and flag buttons work only for headers comparable with a stored message.
		setButtonsEnabled(header.isComparableWithMailMessage());
		setFlagState(header.isFlagged());
		setUnreadChecked(header.isNew());
		String date = header.getDate(getActivity().getApplicationContext());
		dateView.setText(date);
		// Long-pressing the date copies the text that is shown.
		dateView.setOnLongClickListener(new ClipboardLongClickListener(R.string.clipboard_label_date, date));
		bindHeader(header, isPrimary);
		setupHiddenToggle();
		// To and Cc are rebound only when the details block was already inflated by the toggle.
		if (hiddenBlock != null) {
			bindToAndCc();
		}
	}

	private void setSubject(String subject) {
		// An empty or null subject shows the placeholder, and the long-press copy uses that shown
		// text.
		if (TextUtils.isEmpty(subject)) {
			subject = getString(R.string.mailbox_mailmessage_empty_subject);
		}
		subjectView.setText(subject);
		subjectView.setOnLongClickListener(new ClipboardLongClickListener(R.string.clipboard_label_subject, subject));
	}

	protected void bindHeader(HeaderInfo<?> header, boolean isPrimary) {
		findFromBlock();
		// The details toggle is passed as the top view, so it sits in the header row of the sender
		// block.
		fillAddressBlockWithExtra(fromBlock, header.getFrom(), R.string.mailbox_from, contentView, null);
	}

	protected void findFromBlock() {
		fromBlock = (LetterView) headerView.findViewById(R.id.from_addr_block);
	}

	protected void findToBlock() {
		toBlock = (LetterView) headerView.findViewById(R.id.to_addr_block);
	}

	protected void findCcBlock() {
		ccBlock = (LetterView) headerView.findViewById(R.id.cc_addr_block);
	}

	protected void findCcDivider() {
		ccDivider = headerView.findViewById(R.id.cc_addr_block_top_divider);
	}

	protected void findToDivider() {
		toDivider = headerView.findViewById(R.id.to_addr_block_top_divider);
	}

	protected void fillAddressBlock(LetterView to, String toString, int caption) {
		fillAddressBlockWithExtra(to, toString, caption, null, null);
	}

	protected void fillAddressBlockWithExtra(LetterView view, String addresses, int caption, View topView, View divider) {
		// Each call clears the block and rebuilds it: a caption header, the top view or an empty
		// view beside it, then one bubble per parsed address.
		view.clear();
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
		((TextView) header.findViewById(R.id.label)).setText(caption);
		view.addHeader(header, topView == null ? new View(getActivity()) : topView);
		view.setVisibility(View.VISIBLE);
		// With no addresses the block keeps only the divider when one is given; otherwise it is
		// hidden.
		if (TextUtils.isEmpty(addresses)) {
			if (divider != null) {
				view.addView(divider, createWrapParams());
			} else {
				view.setVisibility(View.GONE);
			}
		} else {
			for (ViewHolderItem item : AddressParser.parse(addresses)) {
				if (item.getAddress() != null) {
					view.addView(createBubbleView(item), createWrapParams());
				}
			}
		}
	}

	private static LinearLayout.LayoutParams createWrapParams() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void setupHiddenToggle() {
		if (contentView != null) {
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				// This will get called anytime the toggle is pushed

				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// The hidden block is inflated on the first toggle only and is attached
					// straight into footerLayout. It has to exist before bindToAndCc fills its
					// address rows, and before hiddenBlockVisibility wraps it for updateHiddenBlock below.
					if (hiddenBlock == null) {
						LayoutInflater.from(getContext()).inflate(getHiddenLayoutId(), footerLayout, true);
						hiddenBlock = footerLayout.findViewById(R.id.hidden_block);
						bindToAndCc();
						hiddenBlockVisibility = new FragmentUtils(hiddenBlock);
					}
					// Only a successful open or close resizes the button to the new label.
					if (updateHiddenBlock(isChecked)) {
						// Ajusting toggle button size after successful collapse/open
						ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
						int textPadding = toggleButton.getPaddingLeft() + toggleButton.getPaddingRight();
						String text = isChecked ? toggleButton.getTextOn().toString() : toggleButton.getTextOff().toString();
						layoutParams.width = (int) (toggleButton.getPaint().measureText(text.toUpperCase()) + textPadding);
						button.setLayoutParams(layoutParams);
					} else {
						// A failed change puts the button back; setChecked calls this listener
						// again with the reverted value.
						button.setChecked(!isChecked);
					}
				}
			});
		}
	}

	protected int getHiddenLayoutId() {
		return R.layout.hidden_block_from_to;
	}

	protected void bindToAndCc() {
		// Needs loaded content; each divider is shown only when its address line is not empty.
		if (messageContent != null) {
			findToBlock();
			fillAddressBlock(toBlock, messageContent.getTo(), R.string.mailbox_to);
			findCcBlock();
			fillAddressBlock(ccBlock, messageContent.getCC(), R.string.mailbox_cc);
			findCcDivider();
			ccDivider.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);
			findToDivider();
			toDivider.setVisibility(TextUtils.isEmpty(messageContent.getTo()) ? View.GONE : View.VISIBLE);
		}
	}

	protected boolean updateHiddenBlock(boolean needShow) {
		// The WebView is invalidated before the block changes height.
		webView.invalidate();
		boolean result = false;
		// The block counts as open when hiddenBlock is VISIBLE. Hiding runs only when it is open
		// and needShow is false, and showing only when it is closed and needShow is true. A
		// request matching the current state returns false.
		boolean isExpanded = hiddenBlock.getVisibility() == View.VISIBLE;
		if (isExpanded && !needShow) {
			result = hiddenBlockVisibility.hide();
		} else if (!isExpanded && needShow) {
			result = hiddenBlockVisibility.show();
		}
		return result;
	}

	private void showUnverifiedWarning() {
		// Inflated with headerView for layout parameters but not attached, then inserted at the
		// top.
		ViewGroup header = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.notice_header, headerView, false);
		TextView warningMessage = (TextView) header.findViewById(R.id.warning_message);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		warningMessage.setMovementMethod(LinkMovementMethod.getInstance());
		warningMessage.setText(buildWarningText(), TextView.BufferType.SPANNABLE);
		// Index 0 puts the warning above everything else in headerView.
		headerView.addView(header, 0);
	}

	private CharSequence buildWarningText() {
		CharSequence warning = getString(R.string.unverified_sender_warning);
		// The read-more link is added only when a URL is configured; both spans cover the whole
		// link text, after two spaces.
		if (!TextUtils.isEmpty(getConfiguration().getDkimMoreUrl())) {
			String readMore = getString(R.string.read_more);
			Spannable moreSpannable = new SpannableString(readMore);
			moreSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.dkim_hyperlink)), 0, readMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			moreSpannable.setSpan(dkimLearnMoreSpan, 0, readMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			warning = TextUtils.concat(warning, "  ", moreSpannable);
		}
		return warning;
	}

	private void bindAttaches() {
		// attachCount holds the attachment count from the content. hasAttaches checks it
		// together with the money list.
		attachCount = messageContent.getAttachCount();
		attachments = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
		attachLinks = messageContent.getAttachLinksList();
		cloudAttachments = messageContent.getAttachmentsCloud();
		cloudStockAttachments = messageContent.getAttachmentsCloudStock();
		moneyAttachments = messageContent.getAttachMoney();
		// The sender is kept as accountEmail and passed as the account to the save and share
		// events.
		accountEmail = messageContent.getFrom();
		logAttachState();
		if (hasAttaches()) {
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.setItemAnimator(new CardItemAnimator());
			recyclerView.addItemDecoration(new AttachItemDecoration(getActivity()));

			List attachment = new ArrayList<>();
			attachment.addAll(attachments);
			// Links go after files; when the first link has no file id and a link group exists,
			// the links are refreshed.
			if (!attachLinks.isEmpty()) {
				attachment.addAll(attachLinks);
				if (!hasFileLinkAttach()) {
					openAttachLinkGroup();
				}
			}
			// Money attachments trigger one request for their state, guarded by moneyRequested.
			if (needsMoneyRequest()) {
				requestMoney();
			}
			attachment.addAll(cloudAttachments);
			attachment.addAll(cloudStockAttachments);

			List attachViewModel = new ArrayList<>();
			attachViewModel.addAll(attachment);
			// Money items are converted to view models and shown after all other cards.
			attachViewModel.addAll(MoneyToViewModelConverter.convert(moneyAttachments));

			attachAdapter = new AttachCardsAdapter(getActivity(), attachViewModel, getHeaderInfo().getAccountName(), MailViewFragment.this, moneyItemClickListener);
			recyclerView.setAdapter(attachAdapter);
			attachPanel.setVisibility(View.VISIBLE);

			// The label counts files, links, cloud and money items; for example 2 files, 1 link
			// and 1 money item give 4.
			String attachText = AttachmentHelper.getAttachmentsLabelText(getContext(), attachment.size() + moneyAttachments.size(), attachment);
			attachCountLabel.setText(attachText);
		} else {
			recyclerView.setVisibility(View.GONE);
		}
	}

	private boolean needsMoneyRequest() {
		// True only when there is money and no request was sent yet.
		return !moneyAttachments.isEmpty() && !moneyRequested;
	}

	private void requestMoney() {
		// moneyRequested is set before submitting, so the money request is sent at most once while
		// the flag stays true.
		moneyRequested = true;
		dataManager.submitRequest(new RequestMoneyCommand(getAppContext(), dataManager.getMailboxContext(), messageContent.getId(), messageContent.getFrom()));
	}

	private boolean hasAttaches() {
		// Money alone is enough; for example 0 counted attachments and 1 money item still shows
		// the panel.
		return attachCount > 0 || !moneyAttachments.isEmpty();
	}

	private void logAttachState() {
		// Logs each collection's size or null, for tracing what the content returned.
		StringBuilder builder = new StringBuilder("setAttachments: ");
		builder.append("mAttachCount = ").append(attachCount);
		if (attachments != null) {
			builder.append("mAttachments.size() = ").append(attachments.size());
		} else {
			builder.append("mAttachments = null");
		}
		builder.append("; ");
		if (attachLinks != null) {
			builder.append("mAttachLink.size() = ").append(attachLinks.size());
		} else {
			builder.append("mAttachLink = null");
		}
		builder.append("; ");
		if (cloudAttachments != null) {
			builder.append("mAttachsCloud.size() = ").append(cloudAttachments.size());
		} else {
			builder.append("mAttachsCloud = null");
		}
		if (cloudStockAttachments != null) {
			builder.append("mAttachCloudStock.size() = ").append(cloudStockAttachments.size());
		} else {
			builder.append("mAttachCloudStock = null");
		}

		builder.append("; ");
		builder.append("mFrom = ").append(accountEmail).append(";");
		LOG.d(builder.toString());
	}

	private boolean hasFileLinkAttach() {
		// Only the first link is inspected; an empty list gives false.
		Iterator<AttachLink> it = attachLinks.iterator();
		boolean hasFileLinkAttach = false;
		if (it.hasNext()) {
			hasFileLinkAttach = (it.next().getFileId() != null);
		}
		return hasFileLinkAttach;
	}

	private void openAttachLinkGroup() {
		// Refreshing needs a link group id; without one nothing is requested.
		if (messageContent.getAttachLinkGroupId() != null) {
			handleAccessEvent(new RefreshAttachLinksEvent(this));
		}
	}

	@Override
	public void onLoadingStarted() {
		// Loading callbacks all pass through applyPendingState, so they wait for onResume when the
		// fragment is paused.
		applyPendingState(State.LOADING_CONTENT);
	}

	@Override
	public void onContentLoaded(final MailCommand<?, ?> command, @Nullable BannersContent topBanners, @Nullable BannersContent bottomBanners) {
		// An OK result carries the content and keeps the banners; any other result goes to
		// LOAD_ERROR.
		if (command.getResult() instanceof CommandStatus.OK) {
			messageContent = (MailMessageContent) ((CommandStatus.OK) command.getResult()).getData();
			this.topBanners = topBanners;
			this.bottomBanners = bottomBanners;
			applyPendingState(State.LOADED_CONTENT_OK);
		} else {
			// contentMissing is false only for NO_MSG, which turns off the retry button in
			// showErrorState.
			contentMissing = !(command.getResult() instanceof MailCommandStatus.NO_MSG);
			applyPendingState(State.LOAD_ERROR);
		}
	}

	@Override
	public void onAccessDenied() {
		applyPendingState(State.ACCESS_DENIED);
	}

	@Override
	public void onLoadError() {
		applyPendingState(State.LOAD_ERROR);
	}

	@Analytics
	@Override
	public void onImagesBlocked() {
		// Blocked images show the show-images row and keep the WebView from fetching network
		// images.
		if (showImagesLayout != null) {
			showImagesLayout.setVisibility(View.VISIBLE);
		}
		if (webView != null) {
			webView.getSettings().setLoadsImagesAutomatically(false);
			webView.getSettings().setBlockNetworkImage(true);
		}

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map<String, String> params = new LinkedHashMap<>();
		// The holder returns the view mode text and marks itself redirected when the fragment was
		// restored from state, so the event is sent only for fresh fragments.
		RedirectUrlHolder urlHolder = new RedirectUrlHolder(getViewModeState());
		params.put("preference_state", String.valueOf(urlHolder.consumeUrl("")));
		boolean isRedirected = urlHolder.isRedirected();
		if (!(context instanceof AnalyticsAware) && !isRedirected) {
			AnalyticsTracker.from(context).send("Show_Images_Btn_Visible_Event", params);
		}
	}

	@Override
	public void onImagesAllowed() {
		if (showImagesLayout != null) {
			showImagesLayout.setVisibility(View.GONE);
		}
		if (webView != null) {
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setBlockNetworkImage(false);
		}
	}

	@Override
	public void onRenderRequested() {
		// Re-rendering is done only once content is loaded, and the scripts are appended on the
		// calling thread.
		if (state == State.LOADED_CONTENT_OK || state == State.RENDERED) {
			String html = MessageRenderJsBridge.appendScripts(messageContent.getFormattedBodyHtml());
			loadHtmlContent(html);
		}
	}

	/**
	 * Hidden is the negation of the argument; a null argument fails on unboxing.
	 */
	static class AdSlot {

		private final boolean hidden;

		AdSlot(Boolean sponsored) {
			hidden = !sponsored;
		}

		/**
		 * The orientation argument is ignored; the key is always "banner".
		 */
		public String getBannerKey(String orientation) {
			return "banner";
		}

		public boolean isHidden() {
			return hidden;
		}
	}

	public boolean canUnsubscribe() {
		// Requires the feature, loaded content marked as unsubscribable, and a regular folder.
		return dataManager.isFeatureSupported(MailFeature.UNSUBSCRIBE_MAIL, getContext())
				&& getMailContent() != null && getMailContent().getCanUnsubscribe()
				&& isRegularFolder();

	}

	private boolean shouldShowDkimWarning() {
		// FAIL_ONLY warns only for FAIL; NOT_PASS warns for any known result other than PASS. An
		// unknown (null) result never warns.
		boolean result = false;
		if (messageContent != null) {
			Configuration.DKIMWarning warning = getConfiguration().getDkimWarning();
			boolean fail = warning == Configuration.DKIMWarning.FAIL_ONLY && messageContent.getDkim() == MailMessageContent.Dkim.FAIL;
			boolean notPass = warning == Configuration.DKIMWarning.NOT_PASS && messageContent.getDkim() != null && messageContent.getDkim() != MailMessageContent.Dkim.PASS;
			result = fail || notPass;
		}
		return result;
	}

	public boolean canAddContact() {
		// Needs the feature on, contactAdded set by the address-book check, a parsed meta contact
		// and an app that can insert contacts.
		return isAddContactEnabled() && contactAdded && getMetaContact() != null && hasContactApp();
	}

	private boolean isAddContactEnabled() {
		// The settings flag wins; otherwise the remote configuration decides.
		return BaseSettingsActivity.isAddContactShown(getActivity()) ? true : getConfiguration().isAddContactFooterEnabled();
	}

	private Configuration getConfiguration() {
		return Locator.from(getContext()).locate(ConfigurationHolder.class).getConfiguration();
	}

	private boolean hasContactApp() {
		// Looks for a default handler of insert-or-edit for a contact; none means the footer is
		// not offered.
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType("vnd.android.cursor.item/contact");
		ResolveInfo launchable = (ResolveInfo) IntentResolver.from(getActivity())
				.queryIntent(intent, PackageManager.MATCH_DEFAULT_ONLY).withDefault(null).get();
		return launchable != null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// insertContact checks the permission again, so a denied request does nothing.
		insertContact();
	}

	private boolean contactAdded = false;
	private Collection<Attach> attachments;
	private Collection<AttachCloud> cloudAttachments;
	private Collection<AttachCloudStock> cloudStockAttachments;
	private Collection<AttachMoney> moneyAttachments = new ArrayList();

	@Analytics
	public void onAddContactClick() {
		// Without the contacts permission it is requested first, and onRequestPermissionsResult
		// continues.
		if (Permission.READ_CONTACTS.isGranted(getActivity())) {
			this.insertContact();
		} else {
			this.mailActionHandler.requestPermission(Permission.READ_CONTACTS);
		}

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map eventParams = new LinkedHashMap();
		eventParams.put("Action", "AddClick");
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).trackEvent("AddContact_Dialogue_Action", eventParams);
		}
	}

	@Analytics
	private void onAddContactSuccess() {
		// Clearing contactAdded makes the next updateFooter drop the add-contact footer.
		this.contactAdded = false;
		this.updateFooter();

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map eventParams = new LinkedHashMap();
		eventParams.put("Action", "AddSuccess");
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).trackEvent("AddContact_Dialogue_Action", eventParams);
		}
	}

	private void insertContact() {
		MetaContact metaContact = this.getMetaContact();
		// Needs a meta contact and the permission; name and phone are added only when not empty.
		if (metaContact != null && Permission.READ_CONTACTS.isGranted(this.getActivity())) {
			Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
			intent.setType("vnd.android.cursor.item/contact");
			intent.putExtra("email", metaContact.getAddress());
			if (!TextUtils.isEmpty(metaContact.getName())) {
				intent.putExtra("name", metaContact.getName());
			}

			if (!TextUtils.isEmpty(metaContact.getPhone())) {
				intent.putExtra("phone", metaContact.getPhone());
			}

			// Asks the contacts app to finish after saving, so the result returns under
			// ADD_CONTACT.
			intent.putExtra("finishActivityOnSaveCompleted", true);
			this.startActivityForResult(intent, RequestCode.ADD_CONTACT);
		}

	}

	@Nullable
	private MetaContact getMetaContact() {
		MailMessageContent mailMessage = this.getMailContent();
		// Parsed once from the content's meta and cached; empty meta leaves it null, and parsing
		// is tried again on the next call.
		if (this.metaContact == null && mailMessage != null) {
			String meta = mailMessage.getMeta();
			if (!TextUtils.isEmpty(meta)) {
				this.metaContact = MetaContact.parse(meta);
			}
		}

		return this.metaContact;
	}

	@Analytics
	private void trackMessageRead(BannersAdapter.BannerHolder holder) {
		// A bound top banner marks the message-body ads as opened before the event is logged.
		this.requestAds(holder, Advertising.Location.MSG_BODY);

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map eventParams = new LinkedHashMap();
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).trackEvent("ads_readmsg_Action", eventParams);
		}
	}

	private void requestAds(BannersAdapter.BannerHolder holder, Advertising.Location location) {
		// Tracks the banner's current provider for the location, marks it opened and asks for a
		// sync.
		this.dataManager.getAdsManager().tracker(location).trackAdsProviders(holder.getBanner().getCurrentProvider()).open().requestSync();
	}

	@Override
	public boolean isAllowed() {
		// The ad bar holder may show its items only for the fragment the activity reports as
		// current.
		return this.isActiveFragment();
	}

	private void setLinks(Collection<AttachLink> links) {
		this.attachLinks = links;
	}

	private void setMoneyAttachments(Collection<AttachMoney> moneyAttachments) {
		this.moneyAttachments = moneyAttachments;
	}

	private void updateAttachmentsList() {
		// Rebuilds the card list in the bindAttaches order; attachAdapter must exist, so this is
		// called only after links or money reload.
		ArrayList items = new ArrayList();
		items.addAll(this.attachments);
		items.addAll(this.attachLinks);
		items.addAll(this.cloudAttachments);
		items.addAll(this.cloudStockAttachments);
		items.addAll(MoneyToViewModelConverter.convert(this.moneyAttachments));
		this.attachAdapter.setItems(items);
	}

	private void showLoadingState() {
		// Hides the attachment panel, error and protected-folder views and shows the progress bar.
		this.attachPanel.setVisibility(View.GONE);
		this.progressView.setVisibility(View.VISIBLE);
		this.retryBlock.setVisibility(View.GONE);
		this.retryButton.setVisibility(View.GONE);
		this.protectedFolderView.setVisibility(View.GONE);
		this.unableToLoadView.setVisibility(View.GONE);
	}

	void showWebView() {
		// The attachment panel returns only when there are attachments or money.
		if (this.webView != null) {
			this.progressView.setVisibility(View.GONE);
			if (this.hasAttaches()) {
				this.attachPanel.setVisibility(View.VISIBLE);
			} else {
				this.attachPanel.setVisibility(View.GONE);
			}

			this.webView.setVisibility(View.VISIBLE);
		}
	}

	protected void loadMessage(boolean isClearCache) {
		// The flag becomes GetMessageEvent's showPasswordDialog, which decides what a denied
		// folder does.
		this.handleAccessEvent(new GetMessageEvent(this, this.headerInfo, isClearCache));
	}

	@Override
	public void onAttachClick(int position) {
		// Taps arriving after the fragment left its activity are ignored.
		if (this.isAdded()) {
			AttachInformation attach = (AttachInformation)this.attachAdapter.getItem(position);
			// Without room in the account's attachment folder, the SD-card dialog is shown instead
			// of the gallery.
			if (canPreviewAttach(MailViewFragment.this.headerInfo.getAccountName(), attach, this.getActivity())) {
				this.openAttachmentGallery(attach, position);
			} else {
				this.showSdCardNotReadyDialog();
			}

		}
	}

	@Override
	public void onAttachLongClick(int position) {
		if (this.isAdded()) {
			AttachInformation attach = (AttachInformation)this.attachAdapter.getItem(position);
			// A long press shows the save, share and open options for that card.
			this.handleAccessEvent(new AttachOptionsEvent(this, attach));
		}
	}

	private void openAttachmentGallery(AttachInformation attach, int position) {
		// The visible range and the tapped thumbnail's geometry let the gallery animate from the
		// card.
		int firstVisibleItemPosition = ((LinearLayoutManager)MailViewFragment.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		int lastVisibleItemPosition = ((LinearLayoutManager)MailViewFragment.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
		Intent intent = new Intent(this.getActivity(), AttachmentGalleryActivity.class);
		intent.putExtra("visible_attachments", this.buildAttachHolder(position, attach));
		intent.putExtra("current_visible_attach_position", position);
		intent.putExtra("mail_id", this.headerInfo.getMailMessageId());
		intent.putExtra("mail_account", this.headerInfo.getAccountName());
		intent.putExtra("folder_id", this.headerInfo.getFolderId());
		intent.putExtra("from", MailViewFragment.this.accountEmail);
		intent.putExtra("start_position", position);
		intent.putExtra("attachments_count", MailViewFragment.this.messageContent.getAttachCount());
		intent.putExtra("first_visible_position", firstVisibleItemPosition);
		intent.putExtra("last_visible_position", lastVisibleItemPosition);
		// CLEAR_TOP reuses an open gallery, and both animations are turned off; a cancel result
		// with mail_deleted closes this view.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.getActivity().overridePendingTransition(0, 0);
		this.startActivityForResult(intent, RequestCode.ATTACHMENTS_ACTIVITY);
	}

	private AttachPagerAdapter.AttachHolder buildAttachHolder(int position, AttachInformation attach) {
		return new AttachPagerAdapter.AttachHolder(attach, this.buildPreviewInfo(attach, position), true);
	}

	private AttachmentGalleryActivity.PreviewInfo buildPreviewInfo(AttachInformation attach, int position) {
		// No preview geometry is passed when the card is not bound or has no thumbnail preview.
		RecyclerView.ViewHolder holder = MailViewFragment.this.recyclerView.findViewHolderForPosition(position);
		View itemView = holder == null ? null : holder.itemView;
		return itemView != null && AttachmentViewHelper.hasPreview(itemView, attach) ? this.buildPreviewInfoFromView(itemView) : null;
	}

	private AttachmentGalleryActivity.PreviewInfo buildPreviewInfoFromView(View itemView) {
		AttachmentGalleryActivity.PreviewInfo previewInfo = new AttachmentGalleryActivity.PreviewInfo();
		ImageView view = (ImageView)itemView.findViewById(R.id.attachment_thumbnail);
		// Start point is the thumbnail's window position, and the visible rect holds the part on
		// screen; a thumbnail half scrolled off the left has left greater than 0.
		int[] array = new int[2];
		view.getLocationInWindow(array);
		previewInfo.startX = array[0];
		previewInfo.startY = array[1];
		previewInfo.width = view.getWidth();
		previewInfo.height = view.getHeight();
		Rect visibleRect = new Rect();
		view.getLocalVisibleRect(visibleRect);
		previewInfo.left = visibleRect.left;
		previewInfo.top = visibleRect.top;
		previewInfo.right = visibleRect.right;
		previewInfo.bottom = visibleRect.bottom;
		return previewInfo;
	}

	private Dialog showSdCardNotReadyDialog() {
		// An informational dialog whose OK button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(this.getString(R.string.mailbox_mailcontent_attach_sd_card_is_not_ready));
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	// True when the account's attachment folder exists and has room for the file
	private static boolean canPreviewAttach(String accountFrom, AttachInformation attach, Context context) {
		File file = AttachmentsStorage.getInstance(context).getAccountDirectory(accountFrom);
		// The account folder is created when missing; a folder that cannot be made means no
		// preview.
		if (file != null && (file.exists() || file.mkdirs())) {
			long maxCacheSize = StorageUtils.getAvailableSize(file);
			// The file must be strictly smaller than the free space; for example 5 MB with exactly
			// 5 MB free gives false.
			if (attach.getFileSizeInBytes() < maxCacheSize) {
				return true;
			}
		}

		return false;
	}

	public void markAsRead() {
		// Only unread messages are marked; the toggle is updated before the command is sent.
		if (this.headerInfo.isNew()) {
			this.setUnreadChecked(false);
			this.handleAccessEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, this.headerInfo.getMailMessageId()));
		}
	}

	private void clearMenuSelection() {
		// Dismisses an open popup of the banner binder, if one exists.
		if (this.adapter != null) {
			this.adapter.getPopupController().dismiss();
		}
	}

	public void toggleFlag() {
		// Decides from headerInfo, which UpdateMessageEvent refreshes after stored messages
		// change.
		if (this.headerInfo.isFlagged()) {
			this.unflagMessage();
		} else {
			this.flagMessage();
		}
	}

	public void toggleReadState() {
		if (this.headerInfo.isNew()) {
			this.markRead();
		} else {
			this.markUnread();
		}
	}

	@Analytics
	private void markUnread() {
		// Sends the mark command, then logs the action with the thread-mode flag.
		this.handleAccessEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_SET, this.headerInfo.getMailMessageId()));

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map eventParams = new LinkedHashMap();
		eventParams.put("Action", "MarkUnread");
		eventParams.put("Thread", String.valueOf(this.isThreadEnabled()));
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).trackEvent("Message_Action", eventParams);
		}
	}

	@Analytics
	private void markRead() {
		this.handleAccessEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, this.headerInfo.getMailMessageId()));

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map eventParams = new LinkedHashMap();
		eventParams.put("Action", "MarkRead");
		eventParams.put("Thread", String.valueOf(this.isThreadEnabled()));
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).trackEvent("Message_Action", eventParams);
		}
	}

	@Analytics
	private void unflagMessage() {
		this.handleAccessEvent(new MarkMessageEvent(this, MarkOperation.FLAG_UNSET, this.headerInfo.getMailMessageId()));

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map eventParams = new LinkedHashMap();
		eventParams.put("Action", "MarkUnflag");
		eventParams.put("Thread", String.valueOf(this.isThreadEnabled()));
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).trackEvent("Message_Action", eventParams);
		}
	}

	@Analytics
	private void flagMessage() {
		this.handleAccessEvent(new MarkMessageEvent(this, MarkOperation.FLAG_SET, this.headerInfo.getMailMessageId()));

		ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
		Map eventParams = new LinkedHashMap();
		eventParams.put("Action", "MarkFlag");
		eventParams.put("Thread", String.valueOf(this.isThreadEnabled()));
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).trackEvent("Message_Action", eventParams);
		}
	}

	private View createBubbleView(ViewHolderItem info) {
		// Tapping the bubble opens contact info, a long press opens the bubble popup, and the
		// avatar loads by name and email.
		BubbleView view = (BubbleView)this.getActivity().getLayoutInflater().inflate(R.layout.bubble_item, null);
		view.setMode(BubbleView.MODE_PLAIN);
		view.setOnClickListener(new LinkClickListener(info));
		view.setOnLongClickListener(new AttachLongClickListener(info));
		TextView text = (TextView)view.findViewById(R.id.text);
		text.setText(info.getDisplayText());
		ImageView image = (ImageView)view.findViewById(R.id.left_icon);
		AvatarLoader.from(this.application).withName(info.getName()).load(image, info.getEmail(), this.getActivity());
		return view;
	}

	private void showContactInfo(ViewHolderItem info) {
		// The contact info carries the email, the name and the item's full text.
		ContactInfoFragment.ContactInfo contactInfo = new ContactInfoFragment.ContactInfo(info.getEmail(), info.getName(), info.toString());
		this.actionBarController.openContactInfo(contactInfo);
	}

	private void showBubblePopup(View anchor, ViewHolderItem info) {
		// This fragment serves as the popup's listener for copy, share and search.
		BubblePopupWindow window = new BubblePopupWindow(this.getActivity(), info, this);
		window.showAsDropDown(anchor, 0, 0);
	}

	private void setUnreadChecked(boolean unread) {
		this.unreadView.setChecked(unread);
		// Setting the state also enables the toggle.
		this.unreadView.setEnabled(true);
	}

	@Override
	public void onActionModeStarted() {
		// Padding is recomputed with margin while text-selection mode shows.
		this.updatePadding(true);
	}

	@Override
	public void onActionModeFinished() {
		this.updatePadding(false);
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		// Expects loaded content; the ShareHelper set by startPrint is passed to the loader with
		// the subject or the placeholder.
		MailMessageContent mailMessage = this.getMailContent();
		String subject = mailMessage.getSubject();
		if (TextUtils.isEmpty(subject)) {
			subject = this.getString(R.string.mailbox_mailmessage_empty_subject);
		}

		return new ExportLoader(this.getAppContext(), this.loader, subject);
	}

	public void onShareLoaded(Loader<String> loader, String data) {
		// The loader is destroyed after use, so the next print restarts a fresh one.
		this.getLoaderManager().destroyLoader(loader.getId());
		Toast.makeText(this.getAppContext(), data, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here are the ones onCreate reads back.
		this.viewTracker.onSaveState();
		super.onSaveInstanceState(outState);
		outState.putSerializable("selected_attach", this.attachInformation);
		outState.putBoolean("menu_visibility", this.isMenuVisible());
		outState.putParcelable("extra_image_loader_state", this.imagePresenter.getImageLoaderState());
	}

	public HeaderInfo<?> getHeaderInfo() {
		return this.headerInfo;
	}

	@Nullable
	public MailMessageContent getMailContent() {
		return this.messageContent;
	}

	protected View getToBlockView() {
		return this.contentView;
	}

	protected LetterView getPrimaryLetterView() {
		return this.toBlock;
	}

	protected LetterView getSecondaryLetterView() {
		return this.fromBlock;
	}

	protected LetterView getTertiaryLetterView() {
		return this.ccBlock;
	}

	protected WebView getWebView() {
		return this.webView;
	}

	protected View getCcDivider() {
		return this.ccDivider;
	}

	protected View getToDivider() {
		return this.toDivider;
	}

	private void requestCurrentMessage() {
		// Reloads the header from the folder cache, which may update flags or deny access.
		this.handleAccessEvent(new UpdateMessageEvent(this, this.headerInfo));
	}

	/**
	 * Dialog tags; removeDialogs removes the fragments found under them.
	 */
	private static final String DELETE_COMMAND_TAG = "MoveFromTrash";

	private static final String MOVE_TRASH_COMMAND_TAG = "MoveTrash";

	private static final String SPAM_COMMAND_TAG = "MarkSpam";

	private static final String NO_SPAM_COMMAND_TAG = "MarkNoSpam";

	private static final String COMPLETE_COMMAND_TAG_MOVE = "MoveCompleteDialog";

	private static final String FOLDER_SELECTION_TAG = "FOLDER_SELECTION_DIALOG";

	private static final String COMPLETE_COMMAND_TAG_SPAM = "MarkSpamComplete";

	private DialogManager dialog;

	private void setHeaderInfo(HeaderInfo<?> headerInfo) {
		this.headerInfo = headerInfo;
		// Buttons are updated only when the header views exist; the menu is rebuilt in any case.
		if (unreadView != null && flagView != null) {
			setButtonsEnabled(this.headerInfo.isComparableWithMailMessage());
			setUnreadChecked(this.headerInfo.isNew());
			setFlagState(this.headerInfo.isFlagged());
		}
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the WebView's menu is built here; a mail link wins over a web link, which wins over
		// an image.
		if (v.getId() == webView.getId()) {
			WebView.HitTestResult result = webView.getHitTestResult();
			if (hasMailto(result)) {
				addEmailMenu(menu);
			} else if (isWebUrlResult(result)) {
				addLinkMenu(menu);
			} else if (isImageWebUrl(result)) {
				addImageMenu(menu, extractHitUrl(webView.getHitTestResult()));
			}
		}
	}

	private void addEmailMenu(ContextMenu menu) {
		menu.add(0, R.id.action_email_copy, 0, getString(R.string.action_email_copy)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_email_send, 0, getString(R.string.action_email_send)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_email_find, 0, getString(R.string.action_email_find)).setOnMenuItemClickListener(this);
	}

	private void addLinkMenu(ContextMenu menu) {
		menu.add(0, R.id.action_link_open, 0, getString(R.string.action_link_open)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_link_copy, 0, getString(R.string.action_link_copy)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_link_share, 0, getString(R.string.action_link_share)).setOnMenuItemClickListener(this);
	}

	private void addImageMenu(ContextMenu menu, String url) {
		// Image menus include the link items and show the image URL as the title.
		addLinkMenu(menu);
		menu.setHeaderTitle(url);
		menu.add(0, R.id.action_image_save, 0, getString(R.string.action_image_save)).setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_image_save_as, 0, getString(R.string.action_image_save_as))
				.setOnMenuItemClickListener(this);
		menu.add(0, R.id.action_image_share, 0, getString(R.string.action_image_share)).setOnMenuItemClickListener(
				this);
		menu.add(0, R.id.action_image_open, 0, getString(R.string.action_image_open)).setOnMenuItemClickListener(this);
	}

	private static boolean hasMailto(WebView.HitTestResult result) {
		// True when a mail address can be extracted from the hit.
		return extractMailto(result) != null;
	}

	private static boolean isWebUrlResult(WebView.HitTestResult result) {
		// An anchor counts as a web link only when its target matches the platform web URL
		// pattern.
		return result != null && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
				&& result.getExtra() != null && Patterns.WEB_URL.matcher(result.getExtra()).matches();
	}

	private static boolean isImageWebUrl(WebView.HitTestResult result) {
		// Plain images and linked images both qualify, provided the URL matches the pattern.
		return result != null && isImageType(result) && result.getExtra() != null
				&& Patterns.WEB_URL.matcher(result.getExtra()).matches();
	}

	private static boolean isImageType(@NonNull WebView.HitTestResult result) {
		int type = result.getType();
		return type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
	}

	@Nullable
	private static String extractMailto(WebView.HitTestResult result) {
		String resultMail = null;
		boolean isEmail = result != null && result.getType() == WebView.HitTestResult.EMAIL_TYPE;
		if (isEmail)
			resultMail = result.getExtra();
		else if (isWebUrlResult(result)) {
			String url = extractHitUrl(result);
			url = MailWebViewClient.decodeMailtoUrl(url);
			if (url != null)
				resultMail = url.substring("mailto:".length());
		}
		return resultMail;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_email_copy:
			copyEmail(extractMailto(webView.getHitTestResult()));
			break;
		case R.id.action_email_send:
			shareEmail(extractMailto(webView.getHitTestResult()));
			break;
		case R.id.action_email_find:
			searchFrom(extractMailto(webView.getHitTestResult()));
			break;
		case R.id.action_link_copy:
			copyLink();
			break;
		case R.id.action_link_open: {
			openLinkInTab();
			break;
		}
		case R.id.action_link_share:
			shareLink();
			break;
		case R.id.action_image_save: {
			// A plain save goes to attach.png in the cache folder with no follow-up action.
			File targetFile = new File(FileStorage.from(getAppContext()).getCacheDir(), "attach.png");
			handleAccessEvent(new ImageSaveEvent(this, extractHitUrl(webView.getHitTestResult()), targetFile
					.getAbsolutePath()));
			break;
		}
		case R.id.action_image_save_as: {
			saveImageAs();
			break;
		}
		case R.id.action_image_share:
			shareImage(extractHitUrl(webView.getHitTestResult()));
			break;
		case R.id.action_image_open:
			openImage(extractHitUrl(webView.getHitTestResult()));
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	private void saveImageAs() {
		// The default action saves the tapped image into the chosen folder when the picker
		// returns.
		attachClickActions.reset();
		requestSaveFolder();
	}

	private void requestSaveFolder() {
		handleAccessEvent(new SaveAttachmentEvent(this));
	}

	private void startExternalActivity(Intent intent) {
		// Null intents are ignored; a missing or refused app gives a toast instead of a crash.
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException | SecurityException e) {
				Toast.makeText(getActivity(), R.string.application_unavailable_to_open_this_file, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void openImage(String extractHitUrl) {
		// The image is saved into the cache first, and OPEN then builds the viewing intent from
		// the file.
		File targetFile = new File(FileStorage.from(getAppContext()).getCacheDir(), "attach.png");
		ImageSaveEvent event = new ImageSaveEvent(this, extractHitUrl, targetFile.getAbsolutePath());
		event.setAction(AttachmentAction.OPEN);
		handleAccessEvent(event);
	}

	private void shareImage(String extractHitUrl) {
		File targetFile = new File(FileStorage.from(getAppContext()).getCacheDir(), "attach.png");
		// Same save into the cache, then a share intent for the file.
		ImageSaveEvent event = new ImageSaveEvent(this, extractHitUrl, targetFile.getAbsolutePath());
		event.setAction(AttachmentAction.SHARE);
		handleAccessEvent(event);
	}

	private void copyLink() {
		new ClipboardCopyAction(R.string.clipboard_label_url, extractHitUrl(webView.getHitTestResult()),
				R.string.copied_to_clipboard_toast_url).perform(getActivity());
	}

	private void openLinkInTab() {
		ChromeTabsLauncher.forUrl(extractHitUrl(webView.getHitTestResult())).launch(getActivity());
	}

	private void shareLink() {
		String urlToShare = extractHitUrl(webView.getHitTestResult());
		// Sends the URL as plain text through the system send action.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	private static String extractHitUrl(WebView.HitTestResult result) {
		return result.getExtra();
	}

	@Override
	public void copyEmail(String email) {
		new ClipboardCopyAction(R.string.clipboard_label_email, email, R.string.copied_to_clipboard_toast_email)
				.perform(getActivity());
	}

	@Override
	public void onShareItemClick(ViewHolderItem shareItem) {
		String data = shareItem.toString();
		shareEmail(data);
	}

	public void shareEmail(String email) {
		// The intent targets this app's SharingActivity with the address as recipient.
		Intent shareIntent = WriteActivity.newIntent(Intent.ACTION_SEND).setClass(getActivity(), SharingActivity.class)
				.addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain").setPackage(getActivity().getPackageName())
				.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		startActivity(shareIntent);
	}

	@Override
	public void searchFrom(String email) {
		// Searches mail from the address, with the search type set to FROM.
		Intent searchIntent = new Intent(getActivity(), SearchActivity.class).putExtra(
				"extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(email))
				.putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
				.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(searchIntent);
	}

	@Analytics
	public void moveToFolder() {
		// The dialog gets the current folder and OUTBOX as folder ids and reports under
		// MOVE_DIALOG.
		FolderSelectionDialog dialog = FolderSelectionDialog.newInstance(R.string.action_move_to_folder,
				new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId()), new MailsUndoStringProvider(1),
				new WaitForActionDialogComplereFactory(), headerInfo.getFolderId(), MailBoxFolder.OUTBOX);
		dialog.setRequestCode(RequestCode.MOVE_DIALOG);
		getFragmentManager().beginTransaction().add(dialog, FOLDER_SELECTION_TAG).commitAllowingStateLoss();

		ContextWrapper appContext;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", "Move");
		params.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	public void removeDialogs() {
		// Removes any of the message-action dialogs that are still showing.
		removeFragmentByTag(MOVE_TRASH_COMMAND_TAG);
		removeFragmentByTag(DELETE_COMMAND_TAG);
		removeFragmentByTag(SPAM_COMMAND_TAG);
		removeFragmentByTag(NO_SPAM_COMMAND_TAG);
		removeFragmentByTag(COMPLETE_COMMAND_TAG_MOVE);
		removeFragmentByTag(FOLDER_SELECTION_TAG);
		removeFragmentByTag(COMPLETE_COMMAND_TAG_SPAM);
		removeFragmentByTag("tag_selsec_emails_spinner");
		removeFragmentByTag("save_all_attaches_dialog");
	}

	private void removeFragmentByTag(String tag) {
		Fragment fragmentByTag;
		// Nothing is looked up when the fragment is not added.
		if (isAdded()) {
			fragmentByTag = getFragmentManager().findFragmentByTag(tag);
		} else {
			fragmentByTag = null;
		}
		if (fragmentByTag != null) {
			getFragmentManager().beginTransaction().remove(fragmentByTag).commitAllowingStateLoss();
			// Pending transactions run now so the dialog is gone when this returns.
			getFragmentManager().executePendingTransactions();
		}
	}

	private void deleteOrMoveToBin() {
		// Mails already in the trash folder are removed for good
		if (headerInfo.getFolderId() != MailBoxFolder.TRASH) {
			moveToTrash();
		} else {
			deleteFromTrash();
		}
	}

	@Analytics
	private void deleteFromTrash() {
		EditorFactory.MailsEditorFactory editorFactory = new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId());
		MailsUndoStringProvider uiCommandResultPlurals = new MailsUndoStringProvider(1);
		WaitForActionDialogComplereFactory dialogFactory = new WaitForActionDialogComplereFactory();
		// Removal from trash goes through its builder with the dialog host view as receiver.
		new RemoveFromTrashOperation.Builder().setEditorFactory(editorFactory).setProvider(uiCommandResultPlurals)
				.setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG).setDialogFactory(dialogFactory)
				.setDialogResultReceiver(getDialogHostView()).setFragmentManager(getActivity().getSupportFragmentManager()).build().submit();
		ContextWrapper appContext;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action","Delete");
		params.put("Thread",String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	@Analytics
	private void moveToTrash() {
		MailsUndoStringProvider uiCommandResultPlurals = new MailsUndoStringProvider(1);
		EditorFactory.MailsEditorFactory editorFactory = new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId());
		WaitForActionDialogComplereFactory dialogFactory = new WaitForActionDialogComplereFactory();
		// Moving to trash uses the same editor and undo wording for one mail.
		new MoveTrashOperation.Builder().setProvider(uiCommandResultPlurals).setEditorFactory(editorFactory)
				.setDialogResultReceiver(getDialogHostView()).setFragmentManager(getActivity().getSupportFragmentManager())
						.setRequestCode(RequestCode.REMOVE_DIALOG).setDialogFactory(dialogFactory).build().submit();
		ContextWrapper appContext;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		Map<String, String> params = new LinkedHashMap<>();
		params.put("Action","MoveToBin");
		params.put("Thread",String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	@Analytics
	private void markAsSpam() {
		// The spam dialog also checks the sender in the address book.
		CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstance(
				new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId()), new MailsUndoStringProvider(1));
		dialog.setRequestCode(RequestCode.SPAM_DIALOG);
		getFragmentManager().beginTransaction().add(dialog, SPAM_COMMAND_TAG).commitAllowingStateLoss();
		ContextWrapper appContext;
		Map<String, String> params;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		params = new LinkedHashMap<>();
		params.put("Action","MarkSpam");
		params.put("Thread",String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	@Analytics
	private void markAsNotSpam() {
		EditorFactory.MailsEditorFactory editorFactory = new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId());
		MailsUndoStringProvider uiCommandResultPlurals = new MailsUndoStringProvider(1);
		// Not-spam runs directly through its operation, without a confirmation dialog.
		new MarkNoSpamOperation.Builder().setDialogResultReceiver(getDialogHostView()).setEditorFactory(editorFactory)
				.setProvider(uiCommandResultPlurals).setRequestCode(RequestCode.NO_SPAM_DIALOG)
						.setFragmentManager(getActivity().getSupportFragmentManager()).build().submit();
		ContextWrapper appContext;
		Map<String, String> params;
		if (isAdded())
			appContext = getActivity();
		else
			appContext = new AnalyticsAware();

		params = new LinkedHashMap<>();
		params.put("Action","MarkNotSpam");
		params.put("Thread",String.valueOf(isThreadEnabled()));
		if (!(appContext instanceof AnalyticsAware)) {
			AnalyticsTracker.getInstance(appContext).trackEvent("Message_Action",params);
		}
	}

	private class HitTestLinkHandler implements LinkActionHandler {
		@Override
		public void handle(String data) {
			// Saves the image under the current hit test into the chosen folder as attach.png.
			String imageUrl = extractHitUrl(webView.getHitTestResult());
			handleAccessEvent(new ImageSaveEvent(MailViewFragment.this, imageUrl, data + "/attach.png"));
		}
	}

	private class AttachSaveCallback implements LinkActionHandler {
		private final AttachInformation attachInformation;

		AttachSaveCallback(AttachInformation attachInformation) {
			this.attachInformation = attachInformation;
		}

		@Override
		public void handle(String folder) {
			// Saves the remembered attachment into the chosen folder.
			handleAccessEvent(new AttachSaveEvent(MailViewFragment.this, attachInformation, messageContent.getId(),
					accountEmail, folder));
		}
	}

	enum AdPlacement {
		SMART_REPLY, CARD, DFP_AD_BAR, BOTTOM_AD_BAR;
	}

	private CheckableImageView checkableImageView;
	private View primaryPanel;
	private View secondaryPanel;
	private DialogManager dialogManager;

	private MailFooterView footerInfoView;

	private SortedHeaderContainer<AdPlacement> adBarHolder;
	private ShareHelper loader;

	/**
	 * Holds the retry action for the cloud snackbar: all attachments or one.
	 */
	private AttachClickHolder clickHandler = new AttachClickHolder();

	private int attachCount = 0;

	private AttachActionHolder attachClickActions = new AttachActionHolder();

	/**
	 * Decides what the folder chosen in the picker saves: by default the tapped image, after
	 * setAttachAction the remembered attachment.
	 */
	private class AttachActionHolder {

		private final LinkActionHandler defaultAction = new HitTestLinkHandler();
		private LinkActionHandler currentAction = defaultAction;

		void reset() {
			currentAction = defaultAction;
		}

		void setAttachAction(final AttachInformation attachInformation) {
			currentAction = new AttachSaveCallback(attachInformation);
		}

		LinkActionHandler getAction() {
			return currentAction;
		}

	}

	private interface LinkActionHandler {
		void handle(String path);
	}

	private enum FileAction {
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

	private static class DownloadDirectoryEvent extends PermissionCheckEvent<MailViewFragment> {

		/**
		 * Prepares the download folder for PDF export after the base permission check.
		 */
		protected DownloadDirectoryEvent(MailViewFragment mailViewFragment) {
			super(mailViewFragment);
		}

		@Override
		public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
			super.access(callBackHolder);
			MailViewFragment mailViewFragment = getFragmentOrThrow();
			mailViewFragment.ensureDownloadDirectory();
			onEventComplete();
		}
	}

	private class AttachClickHolder {

		/**
		 * Starts with save-all, and saveAttachToCloud switches it to one attachment.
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

	private class DefaultClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			saveAttachmentsToCloud();
		}
	}

	@Analytics
	private void archiveMessage() {
		// Archiving moves the message to ALL_MAIL, tagged with the archive action code.
		EntityActionDialog dialog = MoveCompleteDialog
				.newInstance(MailBoxFolder.ALL_MAIL, new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId()),
						new MailsUndoStringProvider(1));
		dialog.setActionCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
		getFragmentManager().beginTransaction().add(dialog, "MoveCompleteDialog").commitAllowingStateLoss();
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("Action", "Archive");
		data.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
		}
	}

	private Context getAppContext() {
		// The application set in onCreate; null before onCreate runs.
		return application;
	}

	@Analytics
	private void printMessage() {
		// Asks for the HTML content of this message for the current login, for printing.
		dataManager.submitRequest(new SelectMailContent(application,
				new SelectMailContent.Params(getMessageId(), dataManager
						.getMailboxContext().getProfile().getLogin(), SelectMailContent.ContentType.HTML)),
				activityTaskCallback);
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("Action", "Print");
		data.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
		}
	}

	@Analytics
	public void unsubscribeMail() {
		// The dialog carries the unsubscribe action code for a mail.
		final EntityActionDialog dialog = UnsubscribeCompleteDialog
				.newInstance(new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId()));
		dialog.setActionCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
		getFragmentManager().beginTransaction().add(dialog, "UnsubscribeCompleteDialog").commitAllowingStateLoss();
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("Action", "Unsubscribe");
		data.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
		}
	}

	private boolean isDirectoryReady(File downloadDir) {
		// A path counts only when it exists and is a directory.
		return downloadDir.exists() && downloadDir.isDirectory();
	}

	private void ensureDownloadDirectory() {
		final File downloadDir = StorageLocations.from(getAppContext()).getDownloadsDir();
		// Creates one missing level with mkdir, then checks the folder again.
		if (!isDirectoryReady(downloadDir) && !downloadDir.mkdir()) {
			LOG.w("Cant create directory " + downloadDir);
		}
		if (isDirectoryReady(downloadDir)) {
			// The HTML content is handed to webViewTaskCallback, unlike printMessage, which uses
			// activityTaskCallback.
			dataManager.submitRequest(new SelectMailContent(application,
					new SelectMailContent.Params(getMessageId(), dataManager.getMailboxContext()
							.getProfile().getLogin(), SelectMailContent.ContentType.HTML)), webViewTaskCallback);
		} else {
			final String downloadDirPath = downloadDir.getAbsolutePath();
			LOG.e(downloadDirPath + " - directory not exist");
			String message = getAppContext().getString(R.string.directory_not_exist, downloadDirPath);
			Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	private void initContentLoader() {
		// Loader id 7 is shared by init, restart and the active check.
		getLoaderManager().initLoader(7, null, this);
	}

	private void restartContentLoader() {
		getLoaderManager().restartLoader(7, null, this);
	}

	private boolean isContentLoaderActive() {
		return getLoaderManager().getLoader(7) != null;
	}

	public void startPrint(PrintDocumentAdapter printDocumentAdapter) {
		// The helper must be set before the restart, since onCreateLoader reads it.
		loader = new ShareHelper(getActivity(), printDocumentAdapter);
		restartContentLoader();
	}

	public boolean hasMultipleRecipients() {
		// More than one recipient in loaded content; false before loading.
		return getMailContent() != null && getMailContent().getRecipientsCount() > 1;
	}

	/**
	 * Needs headerInfo to be set. Returns false for Spam, Trash, Drafts and folder id -1L, and
	 * for any outbox folder.
	 */
	private boolean isRegularFolder() {
		final long folderId = headerInfo.getFolderId();
		return folderId != MailBoxFolder.SPAM &&
				folderId != MailBoxFolder.TRASH &&
				folderId != MailBoxFolder.DRAFTS &&
				folderId != -1L &&
				!MailBoxFolder.isOutbox(folderId);
	}

	@Keep
	private boolean isThreadEnabled() {
		// Reads the thread-mode setting used in the action analytics.
		return SettingsActivity.isThreadModeEnabled(getActivity());
	}

	private boolean isSmartReplyEnabled() {
		// True once a smart-reply block has been added to the ad bar.
		return adBarHolder.containsItem(AdPlacement.SMART_REPLY);
	}

	private boolean wasSmartReplyShown() {
		// True only when the smart-reply block exists and the handled events map its shown event
		// to this message id.
		boolean smartReplyIsShown = false;
		if (isSmartReplyEnabled()) {
			if (analyticsListener != null) {
				final Map<String, String> handled = analyticsListener.getHandledAnalyticsEvents();
				final String name = AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.getName();
				smartReplyIsShown = handled.containsKey(name)
						&& handled.get(name).equals(headerInfo.getMailMessageId());
			}
		}
		return smartReplyIsShown;
	}

	@Analytics
	public void reply() {
		// Logs whether smart replies had been seen before the manual reply.
		trackReplyWithoutSmartReply(wasSmartReplyShown());
		final Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
		intent.putExtra("reply_all", false);
		// The parameters say smart reply was not selected.
		intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
		intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParameters());
		startActivity(intent);
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("Action", "Reply");
		data.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
		}
	}

	@Analytics
	public void replyAll() {
		trackReplyWithoutSmartReply(wasSmartReplyShown());
		final Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
		intent.putExtra("reply_all", true);
		// Reply-all also passes the current folder.
		intent.putExtra("previous_folder", getFolderId());
		intent.putExtra("extra_smart_reply_params", (Parcelable) buildSmartReplyParams(false));
		intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParameters());
		startActivity(intent);
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("Action", "replyAll");
		data.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
		}
	}

	@Analytics
	private void trackReplyWithoutSmartReply(boolean wasSmartReplyShown) {
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		Map<String, String> smartReplyParams = new LinkedHashMap<String, String>();
		smartReplyParams.put("beenViewed", String.valueOf(wasSmartReplyShown));
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper).trackEvent("ReplyWithoutSmartReply_Action", smartReplyParams);
		}
	}

	@Analytics
	public void forward() {
		// Forward carries only the message parameters.
		final Intent intent = WriteActivity.createIntent(getString(R.string.action_forward));
		intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParameters());
		startActivity(intent);
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("Action", "Forward");
		data.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
		}
	}

	@Analytics
	public void redirect() {
		// Redirect carries only the message parameters.
		final Intent intent = WriteActivity.createIntent(getString(R.string.action_redirect));
		intent.putExtra("extra_new_mail_params", (Parcelable) buildNewMailParameters());
		startActivity(intent);
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("Action", "Redirect");
		data.put("Thread", String.valueOf(isThreadEnabled()));
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
		}
	}

	private NewMailParameters buildNewMailParameters() {
		// Once the content is loaded its header knows the recipients, which reply all needs.
		return new NewMailParameters.Builder().setHeaderInfo(getMailContent() != null
				? createContentHeaderInfo(getMailContent()) : getHeaderInfo()).build();
	}

	private SmartReplyFragmentParams buildSmartReplyParams(boolean smartReplySelected) {
		// Enabled, shown and selected flags are taken at the time of the reply.
		return new SmartReplyFragmentParams.Builder()
				.setSmartReplyEnabled(isSmartReplyEnabled())
				.setSmartReplyShown(wasSmartReplyShown())
				.setSmartReplySelected(smartReplySelected)
				.build();
	}

	@Override
	public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
		// Cancel and OK are handled separately; a result with another code skips both switches.
		boolean activityError = resultCode == Activity.RESULT_CANCELED;
		boolean reloadRequested = resultCode == Activity.RESULT_OK;
		if (activityError) {
			switch (requestCode) {
				case ATTACHMENTS_ACTIVITY:
					if (data != null && data.getBooleanExtra("mail_deleted", false)) {
						Toast.makeText(getActivity(), R.string.unable_to_load_message, Toast.LENGTH_SHORT).show();
						getActivity().onBackPressed();
					}
					break;
				case SAVE_ATTACHMENTS_TO_CLOUD:
				case SAVE_TO_CLOUD:
					if (data != null && data.getBooleanExtra("retry", false)) {
						showRetrySnackbar();
					}
					break;
				// After a cancelled contact insert, the address book is checked again and the
				// footer follows.
				case ADD_CONTACT:
					handleAccessEvent(new AddressBookCheckEvent(this));
					break;
			}
		}
		if (reloadRequested) {
			switch (requestCode) {
				case SAVE_ATTACHMENT:
					// The picker returns the folder path, handed to the current save action.
					String path = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
					attachClickActions.getAction().handle(path);
					break;
				case UNSUBSCRIBE_MAIL:
					// The stored content was changed by the edit; the shown one follows.
					if (getMailContent() != null) {
						getMailContent().setCanUnsubscribe(false);
					}
					updateFooter();
					break;
				case ADD_CONTACT:
					onAddContactSuccess();
					break;
			}
		}

		// Every result also reaches the base class and handleResultData.
		super.onActivityResult(requestCode, resultCode, data);
		handleResultData(data);

	}

	private void showRetrySnackbar() {
		// Wording follows the attachment count; the retry action is the holder's current listener.
		final String text = getResources()
				.getQuantityString(R.plurals.save_to_cloud_unable_to_upload, getMailContent().getAttachCount());
		final Snackbar snackbar = Snackbar.make(
				getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
				text, Snackbar.LENGTH_SHORT);
		snackbar.setAction(getString(R.string.retry), clickHandler.getClickListener());
		snackbar.show();
	}

	private void updateFooter() {
		// Footer content is chosen only for the current fragment with content, while the container
		// footer is set in any case.
		if (isActiveFragment() && getMailContent() != null) {
			footerState = getFooterState();
			footerState.apply(getContext(), headerInfo.getFrom(), getMetaContact(), this, adBarHolder);
		}
		messageContainer.setFooter(adBarHolder.getContainer());
	}

	@Override
	public MailFooterView createInfoView(MailInfo mailInfo, View.OnClickListener onClickListener) {
		// One footer view is created and rebound on each call.
		if (footerInfoView == null) {
			footerInfoView = new MailFooterView(getContext());
		}
		footerInfoView.bind(mailInfo, onClickListener);
		return footerInfoView;
	}

	private void attachSmartReplyIfNeeded() {
		final MailMessageContent content = getMailContent();
		// Asks for smart replies only when the feature and the content support them.
		if (content != null) {
			if (isSmartReplySupported(content)) {
				handleAccessEvent(new SmartReplyEvent(this, content.getId()));
			}
		}
	}

	@Analytics
	private void trackSmartReplyOpened() {
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		LinkedHashMap<String, String> smartReplyParams = new LinkedHashMap<String, String>();
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper)
					.trackEvent("MessageView_MessageWithSmartReplyOpened_Action", smartReplyParams);
		}
	}

	private boolean isSmartReplySupported(MailMessageContent content) {
		// Needs both the feature and the content's smart-reply flag.
		return dataManager.isFeatureSupported(MailFeature.SMART_REPLY, getAppContext()) && content.isSmartReply();
	}

	@Override
	public void onSmartReplies(List<String> smartReplies) {
		View smartReplyView = createSmartReplyView(smartReplies);
		// The block is added, bottom padding reserved for the reply button, and the footer
		// refreshed.
		adBarHolder.addItem(smartReplyView, AdPlacement.SMART_REPLY);
		adBarHolder.setBottomPadding(getAdBarOffset());
		messageContainer.setFooter(adBarHolder.getContainer());
	}

	private View createSmartReplyView(List<String> smartReplies) {
		// The replies are shown in a horizontal list.
		final View result = getLayoutInflater(null).inflate(R.layout.smart_reply_view, null);
		final SmartReplyView recyclerView = (SmartReplyView) result.findViewById(R.id.smart_reply_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(new SmartRepliesAdapter(smartReplies, this));
		return result;
	}

	@Override
	@Analytics
	public void onSmartReplySelected(String smartReply) {
		// The chosen reply becomes the body; the header comes from the list header, not the
		// content.
		final SmartReplyFragmentParams smartReplyParams = buildSmartReplyParams(true);
		final NewMailParameters newMailParameters = new NewMailParameters.Builder()
				.setHeaderInfo(getHeaderInfo()).setBody(smartReply).build();
		final Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
		intent.putExtra("reply_all", false);
		intent.putExtra("extra_smart_reply_params", (Parcelable) smartReplyParams);
		intent.putExtra("extra_new_mail_params", (Parcelable) newMailParameters);
		startActivity(intent);
		ContextWrapper contextWrapper;
		if (isAdded()) {
			contextWrapper = getActivity();
		} else {
			contextWrapper = new EmptyContextWrapper();
		}
		LinkedHashMap<String, String> clickParams = new LinkedHashMap<String, String>();
		if (!(contextWrapper instanceof EmptyContextWrapper)) {
			AnalyticsTracker.from(contextWrapper)
					.trackEvent("MessageView_SmartReplyClicked_Action", clickParams);
		}
	}

	@Override
	public void onUnsubscribeClicked() {
		unsubscribeMail();
	}

	@Override
	public void onAddContactClicked() {
		onAddContactClick();
	}

	private void initAdView() {
		// The DFP view and its container exist from view creation on.
		dfpBanner = new DfpBannerHolder(this.getActivity(), new PublisherAdView(this.getActivity()));
	}

	private void showBanner(BannersContent content) {
		// Only a message banner with a DFP provider leads to fetching ad parameters.
		AdvertisingBanner banner = findMessageBanner(content);
		if (banner != null) {
			handleAccessEvent(new AdsParametersEvent(this, banner));
		}
	}

	private static class SelectSaveFolderEvent extends PermissionCheckEvent<MailViewFragment> {
		private static final long serialVersionUID = -7373053558497504154L;

		SelectSaveFolderEvent(MailViewFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			super.access(holder);
			MailViewFragment fragment = getFragmentOrThrow();
			Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
			intent.putExtra("extra_only_folder", true);
			fragment.startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT);
			fragment.getActivity()
					.overridePendingTransition(com.my.mail.R.anim.open_up_activity,
					com.my.mail.R.anim.close_up_activity);
			onEventComplete();
		}
	}

	private class TopAdPositioner extends BannerVisibilityTracker {
		TopAdPositioner(Context context, Advertising.Location location, AdViewHolderProvider listener) {
			super(context, location, listener);
		}

		@Override
		void applyItemRect(BannersAdapter.BannerHolder holder, RectF rect) {
			// The rect is the header's bottom strip holding the banner, clamped to 0 and the
			// container height; for example header bottom 900, banner 250 and container 800 give
			// top 650 and bottom 800.
			int containerBottom = messageContainer.getHeight();
			rect.set(headerView.getLeft(),
					Math.max(0, Math.min(headerView.getBottom() - holder.itemView.getHeight(),
							containerBottom)), headerView.getRight(),
					Math.max(0, Math.min(headerView.getBottom(), containerBottom)));
		}
	}

	// Returns the first message banner that has a Google DFP provider, moving each banner through its providers.
	private AdvertisingBanner findMessageBanner(BannersContent topBanners) {
		if (topBanners.getLocation() == Advertising.Location.MESSAGE) {
			for (AdvertisingBanner banner : topBanners.getBanners()) {
				// moveToNext advances the banner's provider, so a returned banner is left on its
				// DFP provider for showDfpAdBar.
				while (banner.moveToNext()) {
					if (banner.getCurrentProvider().getType() == AdsProvider.Type.GOOGLE_DFP) {
						return banner;
					}
				}
			}
		}
		return null;
	}

	private void showDfpAdBar(AdvertisingParameters adParams, AdvertisingBanner banner) {
		// Runs once: after the binder exists, later calls do nothing.
		if (!hasBannerBinder()) {
			adBarHolder.addItem(dfpBanner.getContainer(), AdPlacement.DFP_AD_BAR);
			adapter = banner.getCurrentProvider().getType().getBinderFactory()
					.createReadEmailBannerBinder(getContext(), banner);
			adapter.setParameters(adParams);
			adapter.setConfig(CardListAdapter.AdBarConfig.forAdView(dfpBanner.getAdView()).withContainer(adBarHolder));
			// The binder follows scrolls through the ad scroll listener.
			scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new MessageScrollListener(adapter.getScrollCallback()));
			adBarHolder.setBottomPadding(getAdBarOffset());
		}
	}

	private boolean hasBannerBinder() {
		return adapter != null;
	}

	private MailFooterState getFooterState() {
		// Unsubscribe is preferred, then add-contact, otherwise the footer is disabled.
		return canUnsubscribe() ? MailFooterState.UNSUBSCRIBE : canAddContact() ? MailFooterState.ADD_CONTACT : MailFooterState.DISABLED;
	}

	private boolean isActiveFragment() {
		// The activity must implement ActivityEventListener; a detached fragment is never active.
		return getActiveFragment() == this;
	}

	private MailViewFragment getActiveFragment() {
		return isAdded() ? ((ActivityEventListener) getActivity()).getCurrentMailViewFragment() : null;
	}

	public long getFolderId() {
		return getHeaderInfo().getFolderId();
	}

	protected void setState(State newState) {
		LOG.d("Apply state " + newState + " this = " + this);
		// The field is set before apply, so apply can move on to another state, as
		// LOADED_CONTENT_OK does.
		this.state = newState;
		newState.apply(this);
	}

	private Map<String, String> getMessageParams() {
		// Analytics parameters with the message id as the only entry.
		Map<String, String> map = new HashMap<>();
		map.put("message_id", headerInfo.getMailMessageId());

		return map;
	}

	private void applyPendingState(State newState) {
		// The current state decides; INITIALIZATION_ERROR ignores new states.
		state.applyPendingState(this, newState);
	}

	@Analytics
	private void showTopBanners() {
		// Without banners or permission to show ads, the top ad block is hidden.
		if (topBanners != null && shouldShowAds(topBanners)) {
			showBanners(topBanners, new TopAdListener());
		} else {
			rootContainer.setVisibility(View.GONE);
		}
		// Without an attached activity a placeholder context is used and no event is sent.
		ContextWrapper analyticsContext;
		if (isAdded()) {
			analyticsContext = getActivity();
		} else {
			analyticsContext = new EmptyAnalyticsContext();
		}
		Map<String, String> analsParams = new LinkedHashMap<>();
		AdSlot banner = new AdSlot(isBannerVisible());
		analsParams.put("type", String.valueOf(banner.getBannerKey("banner")));
		boolean isHidden = banner.isHidden();
		if (!(analyticsContext instanceof EmptyAnalyticsContext) && !isHidden) {
			AnalyticsTracker.from(analyticsContext).logEvent("ads_readmsg_View", analsParams);
		}
	}

	private void loadBottomAd() {
		// Bottom ads are loaded only when there are banners and ads may be shown.
		if (bottomBanners != null && shouldShowAds(bottomBanners)) {
			showBanners(bottomBanners, new BottomAdListener());
		}
	}

	private class TopAdListener implements ReadEmailAdAdapter.BannerListener {
		@Override
		public BindCallback<BannersAdapter.BannerHolder> getBindCallback() {
			return new BindCallback<BannersAdapter.BannerHolder>() {
				@Override
				public void onBind(BannersAdapter.BannerHolder holder) {
					trackMessageRead(holder);
				}
			};
		}

		@Override
		public boolean isAlive() {
			// Banners stop once the fragment is no longer added.
			return isAdded();
		}

		@Override
		public void registerVisibilityTracking(AdViewHolderProvider listener) {
			scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK, new TopAdPositioner(getContext(), Advertising.Location.MSG_BODY, listener));
		}

		@Override
		public void decorateBanner(ReadEmailAdAdapter.BannerType type, BannersAdapter.BannerHolder holder) {
		}

		@Override
		public void onBannerReady(BannersAdapter.BannerHolder holder) {
			// The ready banner replaces whatever the header ad block held.
			rootContainer.removeAllViews();
			holder.bannerView.setLayoutParams(createLayoutParams());
			rootContainer.addView(holder.bannerView);
			rootContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBannerRemoved() {
			rootContainer.removeAllViews();
		}

		private ViewGroup.LayoutParams createLayoutParams() {
			return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	// Space kept free under the ad bar for the floating reply button and its margins.
	private int getAdBarOffset() {
		// Example: a 147 px button and a 42 px margin give 147 + 2 × 42 = 231 px.
		return getResources().getDimensionPixelSize(com.my.mail.R.dimen.fab_size_normal) + getResources().getDimensionPixelSize(com.my.mail.R.dimen.reply_menu_margin) * 2;
	}

	private void visitAdsScreen() {
		// Records a visit to the read-mail screen for the ads manager.
		dataManager.getAdsManager().visitScreen(AdsManager.Screen.READ_EMAIL);
	}

	private boolean shouldShowAds(BannersContent banners) {
		return dataManager.getAdsManager().shouldShowAds(AdsManager.Screen.READ_EMAIL, banners);
	}

	private void showBanners(BannersContent banners, ReadEmailAdAdapter.BannerListener listener) {
		// Only the first banner is loaded, as the loop breaks after one pass.
		for (AdvertisingBanner banner : banners.getBanners()) {
			viewTracker.createBannerLoader(getActivity(), banner, listener, banners.getLocation()).load();
			break;
		}
	}

	private class BottomAdListener implements ReadEmailAdAdapter.BannerListener {

		/**
		 * Read when the listener is created, so the fragment must be attached then.
		 */
		private final int bottomPadding = getResources().getDimensionPixelSize(com.my.mail.R.dimen.bottom_banner_vertical_padding);

		@Override
		public BindCallback<BannersAdapter.BannerHolder> getBindCallback() {
			return new BindCallback<BannersAdapter.BannerHolder>() {
				@Override
				public void onBind(BannersAdapter.BannerHolder holder) {
					requestAds(holder, Advertising.Location.MESSAGEBELOW);
				}
			};
		}

		@Override
		public boolean isAlive() {
			return isAdded();
		}

		@Override
		public void registerVisibilityTracking(AdViewHolderProvider listener) {
			scrollRegistry.register(ScrollRegistry.Position.BOTTOM_AD_BLOCK, new AdBannerPlacement(getContext(), Advertising.Location.MESSAGEBELOW, listener));
		}

		@Override
		public void decorateBanner(ReadEmailAdAdapter.BannerType type, BannersAdapter.BannerHolder holder) {
			// Default banners get a top divider; big banners get a transparent background.
			if (type == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
				MailsBannerView contentView = (MailsBannerView) holder.bannerView.findViewById(com.my.mail.R.id.item_view_base_internal);
				contentView.setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
			} else if (type == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_FACEBOOK_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_MYTARGET_BANNER) {
				holder.bannerView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
			}
		}

		@Override
		public void onBannerReady(BannersAdapter.BannerHolder holder) {
			// Ready bottom banners go into the ad bar with room for the reply button.
			adBarHolder.addItem(holder.bannerView, AdPlacement.BOTTOM_AD_BAR);
			adBarHolder.setBottomPadding(getAdBarOffset());
		}

		@Override
		public void onBannerRemoved() {
			adBarHolder.removeItem(AdPlacement.BOTTOM_AD_BAR);
		}
	}

	private class AdBannerPlacement extends BannerVisibilityTracker {
		AdBannerPlacement(Context context, Advertising.Location location, AdViewHolderProvider listener) {
			super(context, location, listener);
		}

		@Override
		void applyItemRect(BannersAdapter.BannerHolder holder, RectF rect) {
			// The ad bar computes where the banner is on screen.
			adBarHolder.computeVisibleRect(holder.itemView, rect);
		}
	}

	private void onAttachMoneyLoaded(Collection<AttachMoney> attachMoney) {
		// Replaces the money list and rebuilds the cards.
		setMoneyAttachments(attachMoney);
		updateAttachmentsList();
	}

	private Boolean isBannerVisible() {
		// Visible only for the current fragment with its top ad block shown.
		return isActiveFragment() && rootContainer.getVisibility() == View.VISIBLE;
	}

	Pair<Boolean, String> getViewModeState() {
		// Pairs the restored flag with the view mode text, for RedirectUrlHolder.
		return new Pair<>(restoredFromState, getViewMode().toString());
	}

	MailViewSettings.Mode getViewMode() {
		// The mode is read from default preferences.
		return MailViewSettings.Mode.from(PreferenceManager.getDefaultSharedPreferences(getSafeContext()));
	}

	public MailMessageContainer getMessageContainer() {
		return messageContainer;
	}

	private static class AttachMoneyLoadEvent extends FragmentAccessEvent<MailViewFragment> {
		private final Integer mId;

		protected AttachMoneyLoadEvent(MailViewFragment fragment, Integer mId) {
			super(fragment);
			this.mId = mId;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// Loads the money rows for the content's id; the result comes to onComplete.
			getDataManagerOrThrow().submitRequest(new SelectAttachMoneyByMessageContent(getAppContextOrThrow(), mId), this);
		}

		@Override
		public void onComplete(MailViewFragment fragment, MailCommand command) {
			if (DbResultHelper.statusOK(command.getResult())) {
				List<AttachMoney> attachMoney = ((AsyncDbHandler.CommonResponse) command.getResult()).getList();
				// Only the first row is kept, as a one-item list; an empty or failed result
				// changes nothing.
				if (attachMoney != null && !attachMoney.isEmpty()) {
					fragment.onAttachMoneyLoaded(Collections.singletonList(attachMoney.get(0)));
				}
			}
		}
	}

	private class ScrollAnalyticsListener implements ScrollRegistry.OnScrollListener {
		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
			if (analyticsListener != null) {
				// The pending delta is added so the event uses the position after this scroll.
				int progress = messageContainer.getScrollContainerY() + dy;
				int maxProgress = container.getMaxScrollContainerY();
				MailViewFragment.this.sendScrollEvents(progress, maxProgress);
			}
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private static class AdsParametersEvent extends FragmentAccessEvent<MailViewFragment> {

		private final AdvertisingBanner mContent;

		AdsParametersEvent(MailViewFragment fragment, AdvertisingBanner content) {
			super(fragment);
			mContent = content;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// Loads ad parameters; the banner waits in mContent until the result.
			getDataManagerOrThrow().submitRequest(new GetAdsParametersCommand(getFragmentOrThrow().getActivity()), this);
		}

		@Override
		public void onCommandComplete(MailCommand command) {
			super.onCommandComplete(command);
			MailViewFragment fragment = getFragment();
			// The command can finish after the fragment is gone or detached, or fail. In those cases
			// no parameters are used.
			if(fragment != null && fragment.isAdded() && DbResultHelper.statusOK(command.getResult())) {
				fragment.showDfpAdBar(extractAdsParameters(command.getResult()), mContent);
			}
		}

		private <T> AdvertisingParameters extractAdsParameters(T result) {
			return (AdvertisingParameters) ((AsyncDbHandler.CommonResponse) result).getItem();
		}
	}

	private static class BannersLoadEvent extends FragmentAccessEvent<MailViewFragment> {

		private static final long serialVersionUID = -3633705376646411478L;

		private final String mParticipants;

		BannersLoadEvent(MailViewFragment fragment, String participants) {
			super(fragment);
			mParticipants = participants;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// Refreshes message ads for the participants, skipping the listed access checks.
			BannersAdvertisingContentInfo contentInfo = new BannersAdvertisingContentInfo(Advertising.Location.MESSAGE)
					.withParticipants(mParticipants);
			getDataManagerOrThrow().getAdsManager().refresh(contentInfo)
					.withSingleCommandCompleteListener(this)
					.withoutPinAccessCheck()
					.withoutDataManagerCheck()
					.withoutAuthorizedAccessCheck()
					.withoutAllFoldersAccessCheck()
					.load();
			// The event completes right after the load starts; results still reach onComplete.
			onEventComplete();
		}


		@Override
		public <Result> void onComplete(MailViewFragment fragment, MailCommand<?, Result> command, Result result) {
			super.onComplete(fragment, command, result);
			// The fragment may be detached by the time the refresh finishes. Results that hold no
			// banners content are dropped.
			if(fragment.isAdded() && result instanceof AsyncDbHandler.CommonResponse
					&& ((AsyncDbHandler.CommonResponse) result).getItem() != null) {
				fragment.showBanner(extractBannersContent(result));
			}
		}

		private <T> BannersContent extractBannersContent(T result) {
			return (BannersContent) ((AsyncDbHandler.CommonResponse) result).getItem();
		}
	}

	private static class MessageContentLoadEvent extends FragmentAccessEvent<MailViewFragment> {

		protected MessageContentLoadEvent(MailViewFragment fragment) {
			super(fragment);
		}

		/**
		 * Nothing to check; the event is used only as the callback of parseBodyHtml's command.
		 */
		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
		}

		@Override
		public void onCommandComplete(MailCommand command) {
			super.onCommandComplete(command);

			MailViewFragment fragment = getFragment();
			if (fragment == null) {
				return;
			}
			// Content is put into the WebView only while the fragment is added and its view alive.
			if (fragment.isAdded() && fragment.webView != null) {
				LOG.d("Setting message content to the WebView");
				// Cache and history are cleared so nothing from a previous body remains.
				fragment.webView.clearCache(true);
				fragment.webView.clearHistory();
				fragment.webView.setTag(fragment.headerInfo.getMailMessageId());
				MessageInlineAttachSource attachSource = new MessageInlineAttachSource(fragment.messageContent);
				fragment.bindWebViewContent(fragment.webView, fragment.messageContent, attachSource);
				fragment.showImagesIfNeeded();
				MailMessageContent mailContent = fragment.getMailContent();
				if (fragment.isSmartReplySupported(mailContent)) {
					fragment.trackSmartReplyOpened();
				}
				// The command result is the body with the scripts appended.
				String html = (String) command.getResult();
				fragment.loadHtmlContent(html);
				fragment.webView.refreshDrawableState();
				fragment.showWebView();
				fragment.webView.setVisibility(View.VISIBLE);
				fragment.updateFooter();

				// After the body, ads are loaded: screen visit, top banners, bottom ad, then
				// message banners for the sender.
				String participants = mailContent != null ? mailContent.getFrom() : "";
				fragment.visitAdsScreen();
				fragment.showTopBanners();
				fragment.loadBottomAd();
				fragment.handleAccessEvent(new BannersLoadEvent(fragment, participants));

			}
		}

	}

	private View extraRow;
	private Runnable invalidateRunnable = new Runnable() {
		@Override
		public void run() {
			getWebView().invalidate();
		}
	};

	public enum State {
		INITIALIZATION_STARTED {
			// A fresh fragment does nothing until its view exists.
			@Override
			void apply(MailViewFragment fragment) {
			}
		},
		INITIALIZATION_FINISHED {
			@Override
			void apply(MailViewFragment fragment) {
				// A finished initialization hides the protected-folder notice.
				fragment.hideProtectedFolderMessage();
			}

			@Override
			public void onViewCreated(MailViewFragment fragment) {
				super.onViewCreated(fragment);
				// Loads only when no state is waiting and no content was kept.
				if (fragment.pendingState == null && fragment.messageContent == null) {
					fragment.loadMessage(false);
					fragment.setButtonsEnabled(fragment.headerInfo.isComparableWithMailMessage());
				}
			}
		},
		INITIALIZATION_ERROR {
			@Override
			void apply(MailViewFragment fragment) {
			}

			// After an error, no lifecycle hook touches the views or loads anything.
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
				// Loading shows the progress bar and hides the error views.
				fragment.hideProtectedFolderMessage();
				fragment.showLoadingState();
			}
		},
		LOADED_CONTENT_OK {
			@Override
			void apply(MailViewFragment fragment) {
				fragment.showLoadingState();
				// Content from another message is dropped, and the binding below then does
				// nothing.
				if (fragment.messageContent != null && !fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
					fragment.messageContent = null;
				}
				if (fragment.shouldShowDkimWarning()) {
					fragment.showUnverifiedWarning();
				}
				fragment.hideProtectedFolderMessage();
				fragment.onMessageContentLoaded();
				fragment.updateFooter();
				AddressBookCheckEvent cmd = new AddressBookCheckEvent(fragment);
				// The address-book check detaches once, and its result updates the footer.
				fragment.addDetachableWithDetach(cmd, new SingleDetach.True());
				fragment.handleAccessEvent(cmd);
				fragment.actionBarController.setMessageId(fragment.headerInfo.getMailMessageId());
				fragment.toggleButton.setEnabled(true);
				fragment.attachSmartReplyIfNeeded();
				// The state ends as RENDERED, which onRenderRequested accepts.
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
				// Errors show the retry button only when contentMissing is true.
				fragment.showErrorState(fragment.contentMissing);
			}
		},
		ACCESS_DENIED {
			@Override
			void apply(MailViewFragment fragment) {
				// Access denied shows the protected-folder notice.
				fragment.showProtectedFolderMessage();
			}
		};

		/**
		 * Registers the observers, refreshes the header from the cache, and replays kept content
		 * through LOADED_CONTENT_OK.
		 */
		public void onViewCreated(MailViewFragment fragment) {
			fragment.dataManager.registerObserver(fragment.mailMessageObserver);
			fragment.dataManager.registerObserver(fragment.moneyAttachmentsObserver);
			fragment.requestCurrentMessage();
			if (fragment.messageContent != null) {
				fragment.applyPendingState(LOADED_CONTENT_OK);
			}
			fragment.clearNotificationIfShown();
		}

		public void onPause(MailViewFragment fragment) {
			// Expects the WebView to exist.
			fragment.webView.onPause();
		}

		public void onResume(MailViewFragment fragment) {
			fragment.requestFolderLoad();
			fragment.attachToolbar();
			if (fragment.messageContent != null) {
				// The WebView is resumed only when there is content.
				fragment.webView.onResume();
			}
			fragment.actionBarController.onResumed();
		}

		public void applyPendingState(MailViewFragment fragment, State newState) {
			// Resumed fragments switch now; otherwise the latest state waits, replacing any
			// earlier one.
			if (fragment.isResumed()) {
				fragment.setState(newState);
			} else {
				fragment.pendingState = newState;
			}
		}

		abstract void apply(MailViewFragment fragment);
	}

	private static class AddressBookCheckEvent extends FragmentAccessEvent<MailViewFragment> {
		private static final long serialVersionUID = 7225124376663981031L;

		protected AddressBookCheckEvent(MailViewFragment mailViewFragment) {
			super(mailViewFragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			MailViewFragment fragment = getFragmentOrThrow();
			if (fragment.getMailContent() != null) {
				// Looks up the sender in the system address book; no content completes at once.
				getDataManagerOrThrow().checkEmailInSystemAddressBook(fragment.getMailContent().getFrom(), this);
			} else {
				onEventComplete();
			}
		}

		@Override
		public void onComplete(MailViewFragment fragment, MailCommand cmd) {
			AddressBookCheckCommand.Result result = ((AddressBookCheckCommand) cmd).getResult();
			// contactAdded is true when found or not blocked; the footer is updated only when it
			// changes.
			boolean isAdded = result.isFound() || !result.isBlocked();
			if (fragment.contactAdded != isAdded) {
				fragment.contactAdded = isAdded;
				fragment.updateFooter();
			}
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
			// Script appending runs on the COMPUTATION executor.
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
			super(mailViewFragment, mailViewFragment.getHeaderInfo().getAccountName(), imageUrl, path);
		}

		void setAction(AttachmentAction action) {
			mAction = action;
		}

		@Override
		void onSuccess(MailViewFragment fragment, String url, File file) {
			AttachmentIntents intents = new AttachmentIntents(fragment.getActivity(), "image/*");
			fragment.startExternalActivity(mAction.perform(intents, file));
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
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// Options and actions are matched by index: save, save to, share, open, and cloud when
			// offered.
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
			onEventComplete();
		}

		private String[] buildOptions(MailViewFragment fragment, DataManager dataManager) {
			List<String> options = new ArrayList<>(Arrays.asList(
					fragment.getString(com.my.mail.R.string.save),
					fragment.getString(com.my.mail.R.string.save_to),
					fragment.getString(com.my.mail.R.string.share_title),
					fragment.getString(com.my.mail.R.string.open_in_title)
			));
			// Cloud saving is offered only in that flavor, with the feature on and a file
			// attachment.
			boolean canSaveToCloud = isSaveToCloudFlavor() && dataManager.isFeatureSupported(MailFeature.SAVE_TO_CLOUD);
			if (canSaveToCloud && (mAttachInformation instanceof Attach)) {
				options.add(fragment.getResources().getQuantityString(com.my.mail.R.plurals.save_attachments_to_cloud,
						1));
			}
			return options.toArray(new String[options.size()]);
		}

		private static boolean isSaveToCloudFlavor() {
			return "build_a".equals("build_b");
		}

		private Runnable[] buildActions(final MailViewFragment fragment) {
			return new Runnable[]{
					new Runnable() {
						@Override
						public void run() {
							// Saves straight into the downloads folder.
							File path = StorageLocations.from(fragment.getContext()).getDownloadsDir();
							fragment.handleAccessEvent(new AttachSaveEvent(fragment, mAttachInformation, fragment.messageContent.getId(),
									fragment.accountEmail, path.getAbsolutePath()));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// The chosen folder will save this attachment instead of an image.
							fragment.attachClickActions.setAttachAction(mAttachInformation);
							fragment.requestSaveFolder();
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// Save with a null folder, then share the file.
							AttachSaveEvent share = new AttachSaveEvent(fragment, mAttachInformation, fragment.messageContent.getId(),
									fragment.messageContent.getFrom(), null);
							share.setAction(AttachmentAction.SHARE);
							fragment.handleAccessEvent(share);
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// Save with a null folder, then open the file.
							AttachSaveEvent open = new AttachSaveEvent(fragment, mAttachInformation, fragment.messageContent.getId(),
									fragment.messageContent.getFrom(), null);
							open.setAction(AttachmentAction.OPEN);
							fragment.handleAccessEvent(open);
						}
					},
					new Runnable() {
						@Override
						public void run() {
							// Index 4 exists only when the cloud option was added.
							fragment.saveAttachToCloud((Attach) mAttachInformation);
						}
					},
			};
		}
	}

	enum ScrollAnalyticsEvent {
		MESSAGE_VIEW_SCROLL {
			@Override
			public void sendEventIfNeeded(int y, int childHeight, MailViewFragment fragment) {
				// The scroll event fires once the scroll reaches the maximum.
				if (fragment.analyticsListener != null && fragment.isScrolledPast(y, childHeight)) {
					fragment.analyticsListener.onAnalyticsEvent(AnalyticEvent.MESSAGE_VIEW_SCROLL, fragment.getMessageParams());
				}
			}
		},
		MESSAGE_VIEW_SMART_REPLY_SHOWN {
			@Override
			public void sendEventIfNeeded(int y, int childHeight, MailViewFragment fragment) {
				// Smart-reply threshold is the maximum minus (ad bar height − offset); for example
				// 1400 − (400 − 190) = 1190.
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

	private class AttachLongClickListener implements View.OnLongClickListener {
		private final ViewHolderItem attachItem;

		private AttachLongClickListener(ViewHolderItem attachItem) {
			this.attachItem = attachItem;
		}

		@Override
		public boolean onLongClick(View view) {
			showBubblePopup(view, attachItem);
			// The long press is consumed so no click follows.
			return true;
		}
	}

	static class RedirectUrlHolder {
		private Pair<Boolean, String> flaggedUrl;
		private boolean wasRedirected;

		public RedirectUrlHolder(Pair<Boolean, String> flaggedUrl) {
			this.flaggedUrl = flaggedUrl;
		}

		public String consumeUrl(String defaultUrl) {
			// Once redirected, it stays so; the default argument is ignored.
			wasRedirected = flaggedUrl.first || wasRedirected;
			return flaggedUrl.second;
		}

		public boolean isRedirected() {
			return wasRedirected;
		}
	}

	private enum AttachmentAction {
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

	private static class AttachSaveEvent extends SaveAllAttachesEvent<MailViewFragment> {
		private static final long serialVersionUID = -1956297044501022950L;
		private AttachmentAction mAction = AttachmentAction.NONE;
		private String mMimeType;

		public AttachSaveEvent(MailViewFragment mailViewFragment, AttachInformation attachInformation, String
				messageId,
							   String accountEmail, String folder) {
			// Saves a single attachment through the save-all path.
			super(mailViewFragment, Collections.singletonList(attachInformation), messageId, accountEmail,
					folder);
			mMimeType = attachInformation.getContentType();
		}

		public void setAction(AttachmentAction action) {
			mAction = action;
		}

		@Override
		public void onSuccessComplete(MailViewFragment fragment, MailCommand cmd, String accountEmail) {
			// The first file of the result map is taken.
			File file = extractFile((CommandStatus<?>) cmd.getResult());
			AttachmentIntents intents = new AttachmentIntents(fragment.getActivity(), mMimeType);
			fragment.startExternalActivity(mAction.perform(intents, file));
		}

		private File extractFile(CommandStatus<?> status) {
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
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			try {
				// Same folder check as FolderAccessCheckEvent, used on each resume.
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
				getFragmentOrThrow().applyPendingState(State.ACCESS_DENIED);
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
			// Vertical position only goes to the tracker.
			scrollTracker.onScroll(y);
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class ToolbarScrollChecker implements ActionBarHelper.UiListener {
		@Override
		public boolean isAllowed() {
			// Other fragments are always allowed; the current one is blocked near the top or
			// bottom. Example with min 56 and max 1000: y 30 blocked, y 500 allowed, y 960 blocked
			// since 944 < 960.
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

	private class LinkClickListener implements View.OnClickListener {
		private final ViewHolderItem attachItem;

		private LinkClickListener(ViewHolderItem attachItem) {
			this.attachItem = attachItem;
		}

		@Override
		public void onClick(View view) {
			// Tapping an address opens its contact info.
			showContactInfo(attachItem);
		}
	}

	/**
	 * Header from a push: flags are kept locally, starting unread and unflagged; To is empty and
	 * Cc null.
	 */
	public static class PushMessageHeaderInfo extends HeaderInfo<NewMailPush> implements HeaderInfo.ThreadMessageCheck {

		private static final long serialVersionUID = 174174591371930818L;

		public PushMessageHeaderInfo() {
		}

		private boolean mFlagged = false;
		private boolean mIsNew = true;

		public PushMessageHeaderInfo(NewMailPush item) {
			super(item);
		}

		private PushMessageHeaderInfo(Parcel in) {
			super(in.readParcelable(NewMailPush.class.getClassLoader()));
			// Read order matches writeToParcel: item, flag, unread.
			mFlagged = in.readByte() == 1;
			mIsNew = in.readByte() == 1;
		}

		@Override
		public String getMailMessageId() {
			return getItem().getMessageId();
		}

		@Override
		public String getSubject() {
			return getItem().getSubject();
		}

		@Override
		public String getFrom() {
			return getItem().getSender();
		}

		@Override
		public String getTo() {
			return "";
		}

		@Override
		public String getCc() {
			return null;
		}

		@Override
		public String getDate(Context context) {
			return DateFormatter.getInstance().format(getItem().getTimestamp(), context);
		}

		@Override
		public MailItemTransactionCategory getMailCategory() {
			return getItem().getMailCategory();
		}

		@Override
		public java.util.Date getDate() {
			return new Date(getItem().getTimestamp());
		}

		@Override
		public boolean hasAttachments() {
			return getItem().hasAttachments();
		}

		@Override
		public boolean isFlagged() {
			return mFlagged;
		}

		@Override
		public boolean isNew() {
			return mIsNew;
		}

		@Override
		public long getFolderId() {
			return getItem().getFolderId();
		}

		@Override
		public void setFlagged(boolean flagged) {
			mFlagged = flagged;
		}

		@Override
		public String getAccountName() {
			return getItem().getProfileId();
		}

		@Override
		public String getThreadId() {
			return getItem().getThreadId();
		}

		@Override
		public long getSendDate() {
			return 0;
		}

		@Override
		public void setIsNew(boolean isNew) {
			mIsNew = isNew;
		}

		@Nullable
		@Override
		public HeaderInfo.ThreadMessageCheck getAdditionalThreadInfo() {
			// A push with a thread id answers thread checks itself.
			return getThreadId() == null ? null : this;
		}

		@Override
		public boolean isThreadHasMultipleMessages() {
			return getItem().isThreadHasMultipleMessages();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeByte((byte) (mFlagged ? 1 : 0));
			dest.writeByte((byte) (mIsNew ? 1 : 0));
		}

		public static final Creator<PushMessageHeaderInfo> CREATOR = new Creator<PushMessageHeaderInfo>() {

			public PushMessageHeaderInfo createFromParcel(Parcel source) {
				return readFrom(source);
			}

			public PushMessageHeaderInfo[] newArray(int size) {
				return arrayOf(size);
			}

			public PushMessageHeaderInfo readFrom(Parcel source) {
				return new PushMessageHeaderInfo(source);
			}

			public PushMessageHeaderInfo[] arrayOf(int size) {
				return new PushMessageHeaderInfo[size];
			}
		};
	}

	/**
	 * Header over a stored message; all getters and setters go to the message.
	 */
	public static class MailMessageHeaderInfo extends HeaderInfo<MailMessage> {

		private static final long serialVersionUID = -6892550589712235810L;

		public MailMessageHeaderInfo(MailMessage item) {
			super(item);
		}

		private MailMessageHeaderInfo(Parcel in) {
			super(in.readParcelable(MailMessage.class.getClassLoader()));
		}

		@Override
		public String getMailMessageId() {
			return getItem().getId();
		}

		@Override
		public String getSubject() {
			return getItem().getSubject();
		}

		@Override
		public String getFrom() {
			return getItem().getFrom();
		}

		@Override
		public String getTo() {
			return "";
		}

		@Override
		public String getCc() {
			return null;
		}

		@Override
		public String getDate(Context context) {
			return DateFormatter.getInstance().format(getItem().getDate().getTime(), context);
		}

		@Override
		public MailItemTransactionCategory getMailCategory() {
			return getItem().getTransactionCategory();
		}

		@Override
		public java.util.Date getDate() {
			return getItem().getDate();
		}

		@Override
		public boolean hasAttachments() {
			return getItem().hasAttach();
		}

		@Override
		public boolean isFlagged() {
			return getItem().isFlagged();
		}

		@Override
		public boolean isNew() {
			return getItem().isUnread();
		}

		@Override
		public long getFolderId() {
			return getItem().getFolderId();
		}

		@Override
		public void setFlagged(boolean flagged) {
			getItem().setFlagged(flagged);
		}

		@Override
		public String getAccountName() {
			return getItem().getAccountName();
		}

		@Override
		public String getThreadId() {
			return getItem().getMailThreadId();
		}

		@Override
		public long getSendDate() {
			return getItem().getSendDate();
		}

		@Override
		public void setIsNew(boolean isNew) {
			getItem().setUnread(isNew);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
		}

		public static final Creator<MailMessageHeaderInfo> CREATOR = new Creator<MailMessageHeaderInfo>() {

			public MailMessageHeaderInfo createFromParcel(Parcel source) {
				return readFrom(source);
			}

			public MailMessageHeaderInfo[] newArray(int size) {
				return arrayOf(size);
			}

			public MailMessageHeaderInfo readFrom(Parcel source) {
				return new MailMessageHeaderInfo(source);
			}

			public MailMessageHeaderInfo[] arrayOf(int size) {
				return new MailMessageHeaderInfo[size];
			}
		};
	}

	@LogConfig(logLevel = Level.D, logTag = "UpdateMessageEvent")
	private static class UpdateMessageEvent extends FragmentAccessEvent<MailViewFragment> {
		private static final long serialVersionUID = 9074578488588399815L;

		private static final Log log = Log.getLog(UpdateMessageEvent.class);

		private final HeaderInfo<?> mMailHeader;

		protected UpdateMessageEvent(MailViewFragment fragment, HeaderInfo<?> mailHeader) {
			super(fragment);
			mMailHeader = mailHeader;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			// Loads the folder's cached messages and replaces the header with the matching one; no
			// match leaves it unchanged.
			List<MailMessage> messages = getDataManagerOrThrow()
					.getMessagesLoader().getFromCache(mMailHeader.getFolderId())
					.withAccessCallBack(accessCallBack).load();
			MailViewFragment fragment = getFragmentOrThrow();
			
			for (MailMessage mailMessage : messages) {
				if (mailMessage.getId().equals(mMailHeader.getMailMessageId())) {
					fragment.setHeaderInfo(new MailMessageHeaderInfo(mailMessage));
					break;
				}
			}
			onEventComplete();
		}

		@Override
		public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
			final MailViewFragment fragment = getFragment();
			// A denied folder switches to ACCESS_DENIED only when the fragment is added.
			if (fragment != null && fragment.isAdded()) {
				fragment.applyPendingState(State.ACCESS_DENIED);
				setIsLogicallyComplete(true);
			}
		}

		@Override
		public void onAttach(MailViewFragment fragment) {
			super.onAttach(fragment);
			log.d("onAttach" + this);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			log.d("onDetach" + this);
		}
	}

	public static class MarkMessageEvent extends FragmentAccessEvent<AccessibleFragment> {

		private static final long serialVersionUID = -4703733704540668149L;

		private final String mMessageId;

		private final MarkOperation mMarkMethod;

		public MarkMessageEvent(AccessibleFragment fragment, MarkOperation mark, String messageId) {
			super(fragment);
			mMessageId = messageId;
			mMarkMethod = mark;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			// The edit reports back to this event.
			Editor editor = getDataManagerOrThrow().getMailManager().edit(mMessageId).withCompleteListener(this).withAccessCallBack(accessCallBack);
			editor.mark(mMarkMethod);
		}

		@Override
		public boolean onCancelled() {
			return false;
		}
	}

	@LogConfig(logLevel = Level.D, logTag = "GetMessageEvent")
	public static class GetMessageEvent extends TransitionAccessEvent<AccessibleFragment, MailFragmentCallback>
			implements MessageCmdListener {

		private static final long serialVersionUID = 9074578488588399815L;

		private static final Log log = Log.getLog(GetMessageEvent.class);

		private final HeaderInfo mHeaderInfo;
		private final boolean mShowPasswordDialog;

		public GetMessageEvent(AccessibleFragment fragment, HeaderInfo headerInfo, boolean showPasswordDialog) {
			super(fragment);
			mHeaderInfo = headerInfo;
			mShowPasswordDialog = showPasswordDialog;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
			// Asks for formatted HTML content; results come through onGetMessageCmdCompleted.
			CommonDataManager mailsManager = getDataManagerOrThrow();
			mailsManager.getMailMessage(accessCallBack, mHeaderInfo, this, RequestInitiator.MANUAL,
					new SelectMailContent.ContentType[]{SelectMailContent.ContentType.FORMATTED_HTML});
			// Loading-started is sent right after the request.
			handleAction(new OnGetMessageStartedPending());
		}

		@Override
		public MailFragmentCallback getFragmentAsInterface(Fragment fragment) {
			return (MailFragmentCallback) fragment;
		}

		@Override
		public void onCommandComplete(MailCommand cmd) {
			super.onCommandComplete(cmd);
		}

		@Override
		public boolean onCancelled() {
			return true;
		}

		@Override
		public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
			// With the flag, the base class handles the denial; without it, ACCESS_DENIED is
			// reported.
			if (mShowPasswordDialog) {
				super.onFolderAccessDenied(accessCallBack, folder);
			} else {
				handleAction(new OnFolderAccessDeniedPending());
				setIsLogicallyComplete(true);
			}
		}

		@Override
		public void onAttach(AccessibleFragment fragment) {
			super.onAttach((Fragment) fragment);
			log.d("onAttach" + this);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			log.d("onDetach" + this);
		}

		public HeaderInfo getHeaderInfo() {
			return mHeaderInfo;
		}

		@Override
		public void onGetMessageCmdCompleted(MailCommand<?, ?> cmd,
											 @Nullable BannersContent topBannersContent,
											 BannersContent bottomBannersContent) {
			// Results are handed on only after the event is logically complete.
			if (isLogicallyComplete()) {
				handleAction(new OnGetMessageCompletePending(cmd, topBannersContent, bottomBannersContent));
			}
		}

		private class OnGetMessageStartedPending implements SerializableRunnable {
			private static final long serialVersionUID = 2237817037150862987L;

			@Override
			public void run() {
				getFragmentAsInterface(getFragment()).onLoadingStarted();
			}
		}

		private class OnGetMessageCompletePending implements SerializableRunnable {

			private static final long serialVersionUID = -4970961458129144187L;

			private transient MailCommand<?, ?> cmd;

			private final @Nullable BannersContent mTopBannersContent;

			private final @Nullable BannersContent mBottomBannersContent;

			OnGetMessageCompletePending(MailCommand<?, ?> cmd, @Nullable BannersContent topContent,
										@Nullable BannersContent bottomContent) {
				this.cmd = cmd;
				mTopBannersContent = topContent;
				mBottomBannersContent = bottomContent;
			}

			/**
			 * cmd is transient and is reset here, so a runnable restored from a stream always
			 * takes the failure branch in run() and reports onLoadError.
			 */
			private void readObject(java.io.ObjectInputStream stream) throws java.io.IOException,
					ClassNotFoundException {
				stream.defaultReadObject();
				cmd = null;
			}

			@Override
			public void run() {
				log.d("run, cmd==" + cmd);
				if (cmd != null) {
					CommonDataManager dataManager = getDataManager();
					ConfigurationHolder configLocator = Locator.from(getAppContext()).locate(ConfigurationHolder.class);
					// Top banners pass only when the data manager exists and both ad settings are
					// on; bottom banners always pass.
					getFragmentAsInterface(getFragment()).onContentLoaded(cmd,
							(dataManager != null && configLocator.getSettings().isMsgBodyAdBlockEnabled()
									&& BaseSettingsActivity.isAdBlockOn(getAppContext())) ? mTopBannersContent : null,
							mBottomBannersContent);
				} else {
					getFragmentAsInterface(getFragment()).onLoadError();
				}
				// The event completes after either result.
				GetMessageEvent.this.onEventComplete();
			}

		}

		private class OnFolderAccessDeniedPending implements SerializableRunnable {

			private static final long serialVersionUID = 2828645178678382091L;

			@Override
			public void run() {
				getFragmentAsInterface(getFragment()).onAccessDenied();
			}
		}
	}

	/**
	 * Reloads without the password prompt.
	 */
	private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			loadMessage(false);
		}
	};

	/**
	 * Appends the render scripts to the message html on the computation executor.
	 */
	private static class AppendScriptsCommand extends MailCommand {
		@Override
		@Nullable
		protected Object onExecute(CommandContext selector) {
			return appendScripts(selector);
		}

		public AppendScriptsCommand(String html) {
			super(html);
		}

		@Override
		@NonNull
		protected CommandExecutor selectCodeExecutor(CommandContext selector) {
			return selector.getSingleCommandExecutor("COMPUTATION");
		}

		@Nullable
		protected String appendScripts(CommandContext selector) {
			return MessageRenderJsBridge.appendScripts((String) getParams());
		}
	}

	/**
	 * Header built from plain fields and parceled field by field.
	 */
	public static class PlainHeaderInfo
			extends HeaderInfo<Parcelable> {
		private static final long serialVersionUID = -171872570712224800L;

		private String mId;

		private String mSubject;
		private String mFrom;
		private String mTo;
		private String mCC;
		private Date mDate;

		private int mAttachCount;

		private boolean mIsFlagged;
		private boolean mIsNew;
		private long mFolderId;
		private String mAccountName;
		private long mSendDate;

		public PlainHeaderInfo() {
		}

		public PlainHeaderInfo(Parcel in) {
			mId = in.readString();
			mSubject = in.readString();
			mFrom = in.readString();
			mTo = in.readString();
			mCC = in.readString();
			// Read order matches writeToParcel.
			mDate = new Date(in.readLong());
			mAttachCount = in.readInt();
			mIsFlagged = in.readByte() == 1;
			mIsNew = in.readByte() == 1;
			mFolderId = in.readLong();
			mAccountName = in.readString();
			mSendDate = in.readLong();
		}

		@Override
		public MailItemTransactionCategory getMailCategory() {
			return null;
		}

		@Override
		public Date getDate() {
			return new Date(mDate.getTime());
		}

		@Override
		public boolean hasAttachments() {
			return getAttachCount() > 0;
		}

		public int getAttachCount() {
			return mAttachCount;
		}

		@Override
		public boolean isFlagged() {
			return mIsFlagged;
		}

		@Override
		public void setFlagged(boolean flagged) {
			mIsFlagged = flagged;
		}

		@Override
		public boolean isNew() {
			return mIsNew;
		}

		@Override
		public void setIsNew(boolean isNew) {
			mIsNew = isNew;
		}

		@Override
		public long getFolderId() {
			return mFolderId;
		}

		@Override
		public String getAccountName() {
			return mAccountName;
		}

		@Override
		public long getSendDate() {
			return mSendDate;
		}

		@Override
		public String getMailMessageId() {
			return mId;
		}

		public void setmId(String mId) {
			this.mId = mId;
		}

		public void setmSubject(String mSubject) {
			this.mSubject = mSubject;
		}

		public void setmFrom(String mFrom) {
			this.mFrom = mFrom;
		}

		public void setmTo(String mTo) {
			this.mTo = mTo;
		}

		public void setmCC(String mCC) {
			this.mCC = mCC;
		}

		public void setmDate(Date mDate) {
			// The date is copied, so later changes to the argument do not leak in.
			this.mDate = new Date(mDate.getTime());
		}

		public void setmAttachCount(int mAttachCount) {
			this.mAttachCount = mAttachCount;
		}

		public void setmIsFlagged(boolean mIsFlagged) {
			this.mIsFlagged = mIsFlagged;
		}

		public void setmIsNew(boolean mIsNew) {
			this.mIsNew = mIsNew;
		}

		public void setmFolderId(long mFolderId) {
			this.mFolderId = mFolderId;
		}

		public void setmAccountName(String mAccountName) {
			this.mAccountName = mAccountName;
		}

		public void setSendDate(long sendDate) {
			this.mSendDate = sendDate;
		}

		@Override
		public String getSubject() {
			return mSubject;
		}

		@Override
		public String getFrom() {
			return mFrom;
		}

		@Override
		public String getTo() {
			return mTo;
		}

		@Override
		public String getCc() {
			return mCC;
		}

		@Override
		public String getDate(Context context) {
			return DateFormatter.getInstance().formatDate(getDate().getTime(), context);
		}

		@Override
		public String getThreadId() {
			return null;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mId);
			dest.writeString(mSubject);
			dest.writeString(mFrom);
			dest.writeString(mTo);
			dest.writeString(mCC);
			dest.writeLong(mDate.getTime());
			dest.writeInt(mAttachCount);
			dest.writeByte((byte) (mIsFlagged ? 1 : 0));
			dest.writeByte((byte) (mIsNew ? 1 : 0));
			dest.writeLong(mFolderId);
			dest.writeString(mAccountName);
			dest.writeLong(mSendDate);
		}

		public static final Parcelable.Creator<PlainHeaderInfo> CREATOR
				= new Creator<MailViewFragment.PlainHeaderInfo>() {
			@Override
			public PlainHeaderInfo createFromParcel(Parcel in) {
				return new PlainHeaderInfo(in);
			}

			@Override
			public PlainHeaderInfo[] newArray(int size) {
				return new PlainHeaderInfo[size];
			}
		};
	}

	/**
	 * Base of all headers: wraps a parcelable item.
	 */
	public static abstract class HeaderInfo<T extends Parcelable>
			implements
			Parcelable,
			Serializable,
			Comparable<HeaderInfo<?>>,
			MailMessageId {
		private T item;

		public HeaderInfo() {
		}

		HeaderInfo(T aItem) {
			item = aItem;
		}

		public void setItem(T item) {
			this.item = item;
		}

		protected T getItem() {
			return item;
		}

		private static final long serialVersionUID = 1271838909685467912L;

		public abstract MailItemTransactionCategory getMailCategory();

		public abstract String getSubject();

		public abstract String getFrom();

		public abstract String getTo();

		public abstract String getCc();

		public abstract String getDate(Context context);

		public abstract Date getDate();

		public abstract boolean hasAttachments();

		public abstract boolean isFlagged();

		public abstract void setFlagged(boolean flagged);

		public abstract boolean isNew();

		public abstract void setIsNew(boolean isNew);

		public abstract long getFolderId();

		public abstract String getAccountName();

		public abstract String getThreadId();

		public abstract long getSendDate();

		@Override
		public String toString() {
			return "HeaderInfo [getTheme()=" + getSubject() + ", " + "getFolderId()=" + getFolderId() +
					", getAccountName()=" + getAccountName() + " getId()= " + getMailMessageId() + " getItem()= "
					+ getItem() + " ]";
		}

		@Override
		public int compareTo(HeaderInfo<?> another) {
			// Ordering is descending by id; for example "b" sorts before "a".
			return another.getMailMessageId().compareTo(getMailMessageId());
		}

		public Intent getViewActivityIntent(Context context) {
			// The action comes from a string resource; this header is put in as the extra.
			Intent result = new Intent(context.getString(com.my.mail.R.string.action_read_ordinal_message));
			result.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			result.putExtra("extra_mail_header_info", (Parcelable) this);
			return result;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(item, flags);
		}

		public boolean supportMailViewTabletLandscape() {
			return true;
		}

		public boolean isComparableWithMailMessage() {
			return true;
		}

		@Nullable
		public ThreadMessageCheck getAdditionalThreadInfo() {
			return null;
		}

		public interface ThreadMessageCheck {
			boolean isThreadHasMultipleMessages();
		}
	}

	/**
	 * Content fields come from the message content and flags from the wrapped header; setters
	 * update the header.
	 */
	private static class MessageContentHeaderInfo extends HeaderInfo<MailMessageContent> {
		private static final long serialVersionUID = 9167858362537254539L;

		private HeaderInfo<?> mMailHeader;

		MessageContentHeaderInfo(MailMessageContent aItem, HeaderInfo<?> header) {
			super(aItem);
			mMailHeader = header;
		}

		private MessageContentHeaderInfo(Parcel source) {
			super(source.<MailMessageContent>readParcelable(MailMessageContent.class.getClassLoader()));
			// Read order matches writeToParcel.
			mMailHeader = source.readParcelable(HeaderInfo.class.getClassLoader());
		}

		@Override
		public String getMailMessageId() {
			return getItem().getId();
		}

		@Override
		public String getSubject() {
			return getItem().getSubject();
		}

		@Override
		public String getFrom() {
			return getItem().getFromFull();
		}

		@Override
		public String getTo() {
			return getItem().getTo();
		}

		@Override
		public String getCc() {
			return getItem().getCC();
		}

		@Override
		public String getDate(Context context) {
			return DateFormatter.getInstance().formatDate(getItem().getMillis(), context);
		}

		@Override
		public MailItemTransactionCategory getMailCategory() {
			return mMailHeader.getMailCategory();
		}

		@Override
		public boolean hasAttachments() {
			return getItem().getAttachCount() != 0;
		}

		@Override
		public boolean isFlagged() {
			return mMailHeader.isFlagged();
		}

		@Override
		public boolean isNew() {
			return mMailHeader.isNew();
		}

		@Override
		public long getFolderId() {
			return mMailHeader.getFolderId();
		}

		@Override
		public void setFlagged(boolean flagged) {
			mMailHeader.setFlagged(flagged);
		}

		@Override
		public String getAccountName() {
			return mMailHeader.getAccountName();
		}

		@Override
		public String getThreadId() {
			return mMailHeader.getThreadId();
		}

		@Override
		public long getSendDate() {
			return getItem().getSendDate();
		}

		@Override
		public void setIsNew(boolean isNew) {
			mMailHeader.setIsNew(isNew);
		}

		@Override
		public Date getDate() {
			return new Date(getItem().getMillis());
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeParcelable(mMailHeader, flags);
		}

		public static final Parcelable.Creator<MessageContentHeaderInfo> CREATOR
				= new Creator<MailViewFragment.MessageContentHeaderInfo>() {
			@Override
			public MessageContentHeaderInfo createFromParcel(Parcel in) {
				return new MessageContentHeaderInfo(in);
			}

			@Override
			public MessageContentHeaderInfo[] newArray(int size) {
				return new MessageContentHeaderInfo[size];
			}
		};
	}

	private static class RefreshAttachLinksEvent extends FragmentAccessEvent<MailViewFragment> {

		protected RefreshAttachLinksEvent(MailViewFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// Refreshes link attachments; results come to onComplete.
			getDataManagerOrThrow().refreshAttachLinks(holder, getFragmentOrThrow().getMailContent(), this);
		}

		@Override
		public void onComplete(MailViewFragment fragment, MailCommand command) {
			super.onComplete(fragment, command);
			Object result = command.getResult();
			// Only a GetMoreCommand with OK status replaces the links.
			if (command instanceof GetMoreCommand && DbResultHelper.statusOK(result)) {
				Collection links = ((AsyncDbHandler.CommonResponse) result).getList();
				fragment.setLinks(links);
				fragment.updateAttachmentsList();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static class PdfPrintWebViewClient extends WebViewClient {
		/**
		 * A weak reference lets the fragment go even while the client lives.
		 */
		private final WeakReference<MailViewFragment> fragmentRef;

		private PdfPrintWebViewClient(MailViewFragment fragment) {
			fragmentRef = new WeakReference<MailViewFragment>(fragment);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LOG.d("PdfPrintWebViewClient onPageFinished");
			final MailViewFragment fragment = fragmentRef.get();
			if (fragment != null) {
				// A finished page starts printing through its print adapter.
				fragment.startPrint(view.createPrintDocumentAdapter());
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse result = null;
			Context context = getFragmentContext();
			// Only the print logo is served from the app's assets, while the fragment is there.
			// Every other URL falls through to the WebView's default loading.
			if (url.endsWith("print_logo.png") && context != null) {
				try {
					InputStream is = context.getAssets().open("print_logo.png");
					result = new WebResourceResponse("image/*", "UTF-8", is);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				result = super.shouldInterceptRequest(view, url);
			}
			return result;
		}

		private Context getFragmentContext() {
			MailViewFragment fragment = fragmentRef.get();
			return fragment == null ? null : fragment.getAppContext();
		}

		public void clearFragment() {
			fragmentRef.clear();
		}
	}

	private final class FlagClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps arriving after the fragment left its activity are ignored.
			if (getActivity() != null) {
				toggleFlag();
			}
		}
	}

	private final class ReadStateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps arriving after the fragment left its activity are ignored.
			if (getActivity() != null) {
				toggleReadState();
			}
		}
	}
}
