package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.EmptyAnalyticsContext;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AdViewHolderProvider;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BindCallback;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.fragments.view.AbstractMailsItemView;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.fragments.view.MailsBannerView;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.database.DbResultHelper;
import ru.pelraro.mailbox.cmd.database.GetAdsParametersCommand;
import ru.pelraro.mailbox.cmd.database.SelectAttachMoneyByMessageContent;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.ui.ActivityEventListener;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.share.ShareHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener,
		AttachmentListAdapter.AttachmentListListener, MailItemAdapter.MailItemListener, MailFooterState.FooterListener, MailFragmentCallback, SmartReplyEvent.SmartReplyListener, SortedHeaderContainer.VisibilityGate, PositionListener, AttachActions, BubblePopupWindow.PopupListener {

	private static final Log LOG = Log.getLog(MailViewFragment.class);

	private CheckableImageView checkableImage;
	private LetterView letterView;
	private View ccRow;
	private View ccDivider;

	private DfpBannerHolder dfpBanner;
	private ActionBarHelper actionMenuHelper;
	private ShareHelper loader;
	private HeaderInfo<?> headerInfo;
	private CardListAdapter adapter;
	private SortedHeaderContainer<AdPlacement> adBarHolder;

	private State state = State.INITIALIZATION_STARTED;
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	private ContentController viewTracker = new ContentController();

	/**
	 * This opens the file browser limited to folders, and the pick returns under SAVE_ATTACHMENT.
	 */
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
			// The event is completed once the picker is started, not when it returns.
			onEventComplete();
		}
	}

	private class TopAdPositioner extends BannerVisibilityTracker {
		TopAdPositioner(Context context, Advertising.Location location, AdViewHolderProvider listener) {
			super(context, location, listener);
		}

		@Override
		void applyItemRect(BannersAdapter.BannerHolder holder, RectF rect) {
			int containerBottom = messageContainer.getHeight();
			// The rect is clamped to the message container: top is max(0, min(adBottom -
			// itemHeight, containerHeight)) and bottom is max(0, min(adBottom, containerHeight)).
			// With containerHeight 1000, adBottom 1200 and itemHeight 300, the rect spans
			// 900..1000, so only the on-screen part is tracked.
			rect.set(adContainer.getLeft(),
					Math.max(0, Math.min(adContainer.getBottom() - holder.itemView.getHeight(),
							containerBottom)), adContainer.getRight(),
					Math.max(0, Math.min(adContainer.getBottom(), containerBottom)));
		}
	}


	/**
	 * NONE yields a null intent, so callers of perform must handle null.
	 */
	private enum AttachmentAction {
		NONE {
			@Override
			Intent perform(AttachmentIntents intentManager, File file) {
				return null;
			}
		},
		SHARE {
			@Override
			Intent perform(AttachmentIntents intentManager, File file) {
				return intentManager.createShareIntent(file);
			}
		},
		OPEN {
			@Override
			Intent perform(AttachmentIntents intentManager, File file) {
				return intentManager.createOpenIntent(file);
			}
		};

		abstract Intent perform(AttachmentIntents intentManager, File file);
	}

	/**
	 * Clicks go to the default listener until an attach is set. resetClickListener restores the
	 * default.
	 */
	private class AttachClickHolder {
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

	private class AttachClickListener implements View.OnClickListener {
		private final Attach attach;

		AttachClickListener(Attach attachToClick) {
			this.attach = attachToClick;
		}

		@Override
		public void onClick(View v) {
			// A click with a null attach does nothing.
			if (attach != null) {
				saveAttachToCloud(attach);
			}
		}
	}

	private static final class FragmentFactory {
		private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
			return newInstance(headerInfo, false);
		}

		private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimary) {
			// The header info and the primary flag travel in the arguments so they survive
			// fragment recreation.
			Bundle args = new Bundle();
			args.putParcelable("extra_mail_header_info", headerInfo);
			args.putBoolean("extra_is_primary_fragment", isPrimary);
			MailViewFragment fragment = createFragment(headerInfo);
			fragment.setArguments(args);
			return fragment;
		}

		// Mails from the folder with id 500000 get their own fragment subclass.
		private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
			// A null headerInfo falls through to a plain MailViewFragment.
			if(headerInfo != null && headerInfo.getFolderId() == 500000L) {
				return new MailHeaderFromToFragment();
			} else {
				return new MailViewFragment();
			}
		}
	}

	// Returns the first message banner that has a Google DFP provider, moving each banner through its providers.
	private AdvertisingBanner findMessageBanner(BannersContent topBanners) {
		if (topBanners.getLocation() == Advertising.Location.MESSAGE) {
			for (AdvertisingBanner banner : topBanners.getBanners()) {
				// The returned banner is left on its DFP provider, and showDfpAdBar reads that
				// provider through getCurrentProvider. Banners checked before it are left moved
				// past their last provider.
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
		// A non-null adapter means the DFP bar is already set up. Repeated calls then add no
		// second container and register no second scroll listener.
		if (!hasBannerBinder()) {
			adBarHolder.addItem(dfpBanner.getContainer(), AdPlacement.DFP_AD_BAR);
			adapter = banner.getCurrentProvider().getType().getBinderFactory()
					.createReadEmailBannerBinder(getContext(), banner);
			adapter.setParameters(adParams);
			adapter.setConfig(CardListAdapter.AdBarConfig.forAdView(dfpBanner.getAdView()).withContainer(adBarHolder));
			scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new MessageScrollListener(adapter.getScrollCallback()));
			// The padding is set after the bar item is added. It must be reapplied whenever an
			// item is added.
			adBarHolder.setBottomPadding(getAdBarOffset());
		}
	}

	private boolean hasBannerBinder() {
		return adapter != null;
	}

	private static class DfpBannerHolder {
		@NonNull
		private final PublisherAdView adView;
		@NonNull
		private final ViewGroup container;

		DfpBannerHolder(@NonNull Context context, @NonNull PublisherAdView adView) {
			this.adView = adView;
			// The container is inflated with no parent, so it has no layout params until it is
			// added to the bar.
			container = (ViewGroup) LayoutInflater.from(context).inflate(com.my.mail.R.layout.google_dfp_banner_container, null);
			setupView();
		}

		private void setupView() {
			// The ad fills the container's width, and its height follows its content.
			adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			container.addView(adView);
		}

		ViewGroup getContainer() {
			return container;
		}

		PublisherAdView getAdView() {
			return adView;
		}
	}


	private MailFooterState getFooterState() {
		// Unsubscribe takes precedence over adding a contact; the footer is disabled only when
		// neither is possible.
		return canUnsubscribe() ? MailFooterState.UNSUBSCRIBE : canAddContact() ? MailFooterState.ADD_CONTACT : MailFooterState.DISABLED;
	}

	enum AdPlacement {
		SMART_REPLY,
		CARD,
		DFP_AD_BAR,
		BOTTOM_AD_BAR,
	}

	private boolean isActiveFragment() {
		return getActiveFragment() == this;
	}

	private MailViewFragment getActiveFragment() {
		// This is null when the fragment is not added. Otherwise the activity must implement
		// ActivityEventListener or the cast fails.
		return isAdded() ? ((ActivityEventListener) getActivity()).getCurrentMailViewFragment() : null;
	}

	public long getFolderId2() {
		return getHeaderInfo2().getFolderId();
	}

	protected void setState(State newState) {
		LOG.d("Apply state " + newState + " this = " + this);
		// The state is stored before apply runs, so apply already sees newState as the fragment's
		// state.
		this.state = newState;
		newState.apply(this);
	}

	private Map<String, String> getMessageParams() {
		Map<String, String> map = new HashMap<>();
		// headerInfo must be set before this is called.
		map.put("message_id", headerInfo.getMailMessageId());

		return map;
	}

	private void applyPendingState2(State prevState) {
		state.applyPendingState(this, prevState);
	}

	@Analytics
	private void trackAdsView() {
		if (topBanners != null && shouldShowAds2(topBanners)) {
			showBanners(topBanners, new TopAdListener());
		} else {
			// The top banner container is hidden when there are no top banners or ads are not
			// allowed on this screen.
			rootContainer.setVisibility(View.GONE);
		}
		// Without an attached activity a placeholder context is used and no event is sent.
		ContextWrapper analyticsContext;
		if (isAdded()) {
			analyticsContext = getActivity();
		} else {
			analyticsContext = new EmptyAnalyticsContext();
		}
		// A LinkedHashMap keeps the event parameters in insertion order.
		Map<String, String> analsParams = new LinkedHashMap<>();
		// Visibility is read after the branch above, so a GONE set there is reflected in the
		// event.
		AdSlot banner = new AdSlot(isBannerVisible());
		analsParams.put("type", String.valueOf(banner.getBannerKey("banner")));
		boolean isHidden = banner.isHidden();
		if (!(analyticsContext instanceof EmptyAnalyticsContext) && !isHidden) {
			AnalyticsTracker.from(analyticsContext).logEvent("ads_readmsg_View", analsParams);
		}
	}

	private void loadBottomAd() {
		if (bottomBanners != null && shouldShowAds2(bottomBanners)) {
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
			// Old views are removed first so the container holds a single top banner.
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
		// For example, a 168 px button and a 48 px margin give 168 + 2 * 48 = 264 px.
		return getResources().getDimensionPixelSize(com.my.mail.R.dimen.fab_size_normal) + getResources().getDimensionPixelSize(com.my.mail.R.dimen.reply_menu_margin) * 2;
	}

	private void visitAdsScreen() {
		dataManager.getAdsManager().visitScreen(AdsManager.Screen.READ_EMAIL);
	}

	private boolean shouldShowAds2(BannersContent banners) {
		return dataManager.getAdsManager().shouldShowAds(AdsManager.Screen.READ_EMAIL, banners);
	}

	private void showBanners(BannersContent banners, ReadEmailAdAdapter.BannerListener listener) {
		for (AdvertisingBanner banner : banners.getBanners()) {
			// Only the first banner is loaded. An empty list loads nothing.
			viewTracker.createBannerLoader(getActivity(), banner, listener, banners.getLocation()).load();
			break;
		}
	}

	private class BottomAdListener implements ReadEmailAdAdapter.BannerListener {

		/**
		 * This is read when the listener is constructed, so the listener must be created while the
		 * fragment is attached.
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
			if (type == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
				// The DEFAULT_BANNER layout must contain this view as a MailsBannerView, or the
				// cast fails.
				MailsBannerView contentView = (MailsBannerView) holder.bannerView.findViewById(com.my.mail.R.id.item_view_base_internal);
				contentView.setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
			} else if (type == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_FACEBOOK_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_MYTARGET_BANNER) {
				// Big banners get a transparent background; other types keep theirs.
				holder.bannerView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
			}
		}

		@Override
		public void onBannerReady(BannersAdapter.BannerHolder holder) {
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
			adBarHolder.computeVisibleRect(holder.itemView, rect);
		}
	}

	private void onAttachMoneyLoaded(Collection<AttachMoney> attachMoney) {
		setMoneyAttachments(attachMoney);
		updateAttachmentsList();
	}

	private Boolean isBannerVisible() {
		// The result is false for a fragment that is not the current one, even if its container is
		// visible.
		return isActiveFragment() && rootContainer.getVisibility() == View.VISIBLE;
	}

	Pair<Boolean, String> getViewModeState() {
		return new Pair<>(restoredFromState, getViewMode().toString());
	}

	MailViewSettings.Mode getViewMode() {
		// The mode is read from the default shared preferences on every call.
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
			getDataManagerOrThrow().submitRequest(new SelectAttachMoneyByMessageContent(getAppContextOrThrow(), mId), this);
		}

		@Override
		public void onComplete(MailViewFragment fragment, MailCommand command) {
			// A failed status, a null list or an empty list leaves the attachments unchanged.
			// Otherwise only the first entry is used.
			if (DbResultHelper.statusOK(command.getResult())) {
				List<AttachMoney> attachMoney = ((AsyncDbHandler.CommonResponse) command.getResult()).getList();
				if (attachMoney != null && !attachMoney.isEmpty()) {
					fragment.onAttachMoneyLoaded(Collections.singletonList(attachMoney.get(0)));
				}
			}
		}
	}

	private class MessageScrollListener2 implements ScrollRegistry.OnScrollListener {
		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
			if (analyticsListener != null) {
				// Progress is the scroll position after this step: scrollY 400 with dy 50 gives
				// 450, reported against the container's maximum.
				int progress = messageContainer.getScrollContainerY() + dy;
				int maxProgress = container.getMaxScrollContainerY();
				MailViewFragment.this.sendScrollEvents(progress, maxProgress);
			}
			// This listener always returns LISTENING, so it stays registered for every later
			// scroll.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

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

	private static class AdsParametersEvent extends FragmentAccessEvent<MailViewFragment> {

		private final AdvertisingBanner mContent;

		AdsParametersEvent(MailViewFragment fragment, AdvertisingBanner content) {
			super(fragment);
			mContent = content;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			getDataManagerOrThrow().submitRequest(new GetAdsParametersCommand(getFragmentOrThrow().getActivity()), this);
		}

		@Override
		public void onCommandComplete(MailCommand command) {
			super.onCommandComplete(command);
			MailViewFragment fragment = getFragment();
			// The command can finish after the fragment is gone or detached. In that case the
			// parameters are discarded.
			if(fragment != null && fragment.isAdded()) {
				fragment.showDfpAdBar(extractAdsParameters(command.getResult()), mContent);
			}
		}

		private <T> AdvertisingParameters extractAdsParameters(T result) {
			// This assumes a CommonResponse holding AdvertisingParameters; anything else throws
			// ClassCastException.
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
			BannersAdvertisingContentInfo contentInfo = new BannersAdvertisingContentInfo(Advertising.Location.MESSAGE)
					.withParticipants(mParticipants);
			getDataManagerOrThrow().getAdsManager().refresh(contentInfo)
					.withSingleCommandCompleteListener(this)
					.withoutPinAccessCheck()
					.withoutDataManagerCheck()
					.withoutAuthorizedAccessCheck()
					.withoutAllFoldersAccessCheck()
					.load();
			// The event completes as soon as the refresh is started. The banners result still
			// arrives through the single-command listener registered above.
			onEventComplete();
		}


		@Override
		public <Result> void onComplete(MailViewFragment fragment, MailCommand<?, Result> command, Result result) {
			super.onComplete(fragment, command, result);
			// The fragment may be detached by the time the refresh finishes. Results that are not
			// a CommonResponse are dropped.
			if(fragment.isAdded() && result instanceof AsyncDbHandler.CommonResponse) {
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
			if (fragment.isAdded() && fragment.webView != null) {
				LOG.d("Setting message content to the WebView");
				// Cache and back/forward history are cleared before the new content is bound, so
				// pages from the previous content are not kept.
				fragment.webView.clearCache(true);
				fragment.webView.clearHistory();
				// The view is tagged with the message id of the content being bound.
				fragment.webView.setTag(fragment.headerInfo.getMailMessageId());
				MessageInlineAttachSource attachSource = new MessageInlineAttachSource(fragment.messageContent);
				fragment.bindWebViewContent(fragment.webView, fragment.messageContent, attachSource);
				fragment.showImagesIfNeeded();
				MailMessageContent mailContent = fragment.getMailContent();
				if (fragment.isSmartReplySupported(mailContent)) {
					fragment.trackSmartReplyOpened();
				}
				// The command result is expected to be the HTML string; any other type fails this
				// cast.
				String html = (String) command.getResult();
				fragment.loadHtmlContent(html);
				fragment.webView.refreshDrawableState();
				fragment.showWebView();
				fragment.webView.setVisibility(View.VISIBLE);
				fragment.updateFooter();

				// With no mail content, banners are requested with empty participants.
				String participants = mailContent != null ? mailContent.getFrom() : "";
				// The screen visit is recorded before the shouldShowAds checks for the same screen
				// in the next two calls.
				fragment.visitAdsScreen();
				fragment.trackAdsView();
				fragment.loadBottomAd();
				fragment.startAccessEvent(new BannersLoadEvent(fragment, participants));

			}
		}

	}

}
