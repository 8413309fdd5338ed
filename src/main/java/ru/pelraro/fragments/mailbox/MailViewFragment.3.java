package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ToggleButton;
import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.UseCaseAnalytics;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailapp.analytics.MailViewUseCase;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.GetAdsParametersCommand;
import ru.pelraro.mailbox.cmd.server.MailApiConfig;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingParameters;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ActionBarProvider;
import ru.pelraro.ui.MailActionsHandler;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener, AttachmentListAdapter.AttachmentListListener,
        MailItemAdapter.MailItemListener, MailFooterState.Listener, MailFragmentCallback,
        SmartReplyEvent.SmartReplyListener, AdBarHolder.VisibilityGate, PositionListener, AttachActions,
        BubblePopupWindow.Listener {

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private CardListAdapter.CardListListener listener;

        MessageScrollListener(@NonNull CardListAdapter.CardListListener listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
            // Every scroll reports onScrollEnd, and returning LISTENING keeps this listener
            // registered.
            listener.onScrollEnd();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private CheckableImageView checkableIcon;
    private View contentView;
    private ToggleButton toggleButton;

    private MailActionsHandler actionBarController;
    private ActionBarHelper actionMenuHelper;
    private ActionBarHelper.UiListener listener;

    @Nullable
    private AnalyticsEventListener analyticsListener;

    private HeaderInfo<?> headerInfo;

    private BaseWebView webView;
    private View attachPanel;
    private RecyclerView recyclerView;
    private MailItemAdapter attachAdapter;
    private ViewGroup adContainer;
    private DfpBannerHolder dfpBanner;
    private CardListAdapter adapter;
    private State state = State.INITIALIZATION_STARTED;
    private State pendingState = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ViewTracker viewTracker = new ViewTracker();
    private boolean primaryFragment = false;
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refreshContent(false);
        }
    };

    public static Drawable createUnreadIcon(Resources res) {
        final StateListDrawable icon = new StateListDrawable();
        // mutate() gives each copy its own state, so tinting one of the two copies of the same
        // vector doesn't recolor the other or any other user of that resource.
        Drawable unreadChecked = VectorDrawableCompat.create(res, R.drawable.ic_unread_checked, null).mutate();
        DrawableCompat.setTint(unreadChecked, res.getColor(R.color.contrast_primary));
        // StateListDrawable uses the first state set that matches, so order matters.
        // Checked+enabled must come before checked alone, and enabled before the wildcard, or the
        // more specific entries could never be picked.
        icon.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, unreadChecked);
        unreadChecked = VectorDrawableCompat.create(res, R.drawable.ic_unread_checked, null).mutate();
        DrawableCompat.setTint(unreadChecked, res.getColor(R.color.contrast_primary_disabled));
        icon.addState(new int[]{android.R.attr.state_checked}, unreadChecked);
        Drawable unreadUnchecked = VectorDrawableCompat.create(res, R.drawable.ic_unread_normal, null).mutate();
        DrawableCompat.setTint(unreadUnchecked, res.getColor(R.color.gray_normal));
        icon.addState(new int[]{android.R.attr.state_enabled}, unreadUnchecked);
        unreadUnchecked = VectorDrawableCompat.create(res, R.drawable.ic_unread_normal, null).mutate();
        DrawableCompat.setTint(unreadUnchecked, res.getColor(R.color.gray_disabled));
        // The wildcard matches any state, so it must stay last. It covers unchecked and disabled.
        icon.addState(StateSet.WILD_CARD, unreadUnchecked);
        return icon;
    }

    public static Drawable createFlagIcon(Resources res) {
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
        // The wildcard must stay last, as in createUnreadIcon. The entries above it keep the same
        // most-specific-first order.
        icon.addState(StateSet.WILD_CARD, flagUnchecked);
        return icon;
    }

    @Override
    protected void onInitializationFailed() {
        super.onInitializationFailed();
        // The queued state is dropped so that onResume can't replace the error state with a stale
        // one.
        pendingState = null;
        setState(State.INITIALIZATION_ERROR);
    }

    public void updatePadding(boolean margin) {
        // Without both the ad container and the controller, no padding is applied.
        if (adContainer != null && actionBarController != null) {
            final int padding = actionBarController.getTopPadding(margin);
            adContainer.setPadding(adContainer.getPaddingLeft(), padding,
                    adContainer.getPaddingRight(), adContainer.getPaddingBottom());
            webView.requestLayout();
        }
    }

    ActionBarHelper.UiListener getListener() {
        if (listener == null) {
            // The listener is created lazily once and then reused.
            listener = new ToolbarScrollChecker();
        }

        return listener;
    }

    protected int getLayoutResId() {
        return R.layout.mailview_header_from_to;
    }

    private void updateToggleWidth() {
        // The width fits whichever uppercase label is wider, plus padding, so switching between
        // hide and show never changes the width.
        final int width = (int) (toggleButton.getPaddingLeft()
                + toggleButton.getPaddingRight()
                + Math.max(toggleButton.getPaint().measureText(getString(R.string.mailbox_hide).toUpperCase()),
                        toggleButton.getPaint().measureText(getString(R.string.mailbox_show).toUpperCase())));
        contentView.setMinimumWidth(width);
    }

    public void configureWebView(WebView w) {
        w.setVerticalScrollBarEnabled(true);
        w.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        w.setLongClickable(true);
        // The value is a percentage. 1 asks for the smallest scale the WebView allows, so wide
        // messages open zoomed out.
        w.setInitialScale(1);
        final WebSettings webSettings = w.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        w.getSettings().setDisplayZoomControls(false);
        w.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The state handles the view before the superclass does.
        state.onViewCreated(this);
        super.onViewCreated(view, savedInstanceState);
    }

    public void finishWebActionMode() {
        if (webView != null) {
            webView.finishActionMode();
        }
    }

    protected void clearNotificationIfShown() {
        String mailMessageId = headerInfo == null ? null : headerInfo.getMailMessageId();
        // The notification is cleared only when the action bar controller holds this message.
        if (mailMessageId != null && actionBarController != null && actionBarController.hasMessage(mailMessageId)) {
            clearNotification();
        }
    }

    public void clearNotification() {
        final String mailMessageId = headerInfo == null ? null : headerInfo.getMailMessageId();
        if (mailMessageId != null) {
            final String account = headerInfo.getAccountName();
            final ClearNotificationParams clear = new ClearNotificationParams.Builder(account)
                    .setMessageIds(new String[]{headerInfo.getMailMessageId()}).build();
            NotificationHandler.from(getActivity()).clearNotification(clear);
        }
    }

    private void readArguments() {
        final Bundle extras = getArguments();
        // Null arguments are logged only, so headerInfo may stay null.
        if (extras == null) {
            LOG.e("Mail view fragment invoked with null arguments");
        } else {
            readHeaderInfo(extras);
            if (!primaryFragment) {
                // Once primaryFragment is true, it stays true. The argument can only turn it on.
                primaryFragment = getArguments().getBoolean("extra_is_primary_fragment");
            }
        }
    }

    private void readHeaderInfo(Bundle extras) {
        HeaderInfo<?> headerInfo = extras.getParcelable("extra_mail_header_info");
        LOG.d("Header argument is '" + headerInfo);
        // A missing header in the arguments keeps the previous headerInfo instead of clearing it.
        if (headerInfo != null) {
            this.headerInfo = headerInfo;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();

        state.onPause(this);
        // Leaving uses no enter animation and a fade-out exit.
        getActivity().overridePendingTransition(0, R.anim.fade_out);
        if (webView != null) {
            webView.removeContentListener(contentListener);
        }

        if (dfpBanner != null) {
            // An ad sync is requested before the banner's ad view is paused. onResume resumes it.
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
        // The state is told before super.onResume().
        state.onResume(this);
        super.onResume();
        // State changes queued while the fragment wasn't resumed are applied only after
        // super.onResume(). The queue is then cleared so the change runs once.
        if (pendingState != null) {
            setState(pendingState);
            pendingState = null;
        }
        if (webView != null) {
            webView.addContentListener(contentListener);
        }
        attachPresenter.start();

        if (dfpBanner != null) {
            dfpBanner.getAdView().resume();
        }

        viewTracker.start();
    }

    protected void requestFolderLoad() {
        handleAccessEvent(new FolderAccessEvent(this, headerInfo.getFolderId()));
    }

    public void attachToolbar() {
        // Without an activity or a message container, the toolbar isn't attached at all.
        if (getActivity() != null && messageContainer != null) {
            actionMenuHelper = ((ActionBarProvider) getActivity()).getActionBarHelper();
            ActionBarHelper.ActionModeHolder presenter = obtainPresenter(getActivity());
            scrollRegistry.register(ScrollRegistry.Position.TOOLBAR, new ContainerScrollListener(getActivity(), presenter));
            messageContainer.setClickListener(new MailMessageContainer.ClickListener() {

                @Override
                public void onClicked() {
                    // A tap on the message shows the toolbar again, animated.
                    actionMenuHelper.setVisibleAnimated(true, true);
                }
            });

            messageContainer.setToolbarAnimator(actionMenuHelper);
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.d("onDestroy");
        attachPresenter.stop();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onDestroyView() {
        LOG.d("onDestroyView");
        dismissDialog();
        // The observers are unregistered here so they stop reaching a fragment whose view is gone.
        dataManager.unregisterObserver(messageObserver);
        dataManager.unregisterObserver(moneyObserver);
        if (webView != null) {
            // The WebView is detached from its parent before destroy() and then nulled, so later
            // null checks in onPause, onResume and finishWebActionMode skip it.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        adHelper = null;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @UseCaseAnalytics
    private void onMessageContentLoaded() {
        if (messageContent != null && subjectView != null) {
            LOG.d("loaded messageContent = " + messageContent.getId());
            bindHeader(createContentHeaderInfo(messageContent), true);
            bindAttaches();
            parseBodyHtml();
            getActivity().invalidateOptionsMenu();
            notifyEmailBodyLoaded();
        }

        // When the fragment isn't added, a fresh AnalyticsAware stands in for the activity and
        // fails the instanceof check below. Tracking therefore happens only while the fragment is
        // added and its activity is not an AnalyticsAware.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
        String messageId = String.valueOf(getMessageId());
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).track(MailViewUseCase.MESSAGE_CONTENT_LOADED, messageId);
        }
    }

    public void notifyEmailBodyLoaded() {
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
        AdSlot adSlot = new AdSlot(isBannerVisible());
        parameters.put("type", String.valueOf(adSlot.getBannerKey("banner")));
        boolean hidden = adSlot.isHidden();
        // An event is sent only for an added fragment whose activity is not AnalyticsAware, and
        // only when the ad slot isn't hidden.
        if (!(context instanceof AnalyticsAware) && !hidden) {
            AnalyticsTracker.from(context).track("ads_readmsg_View", parameters);
        }
    }

    public void parseBodyHtml() {
        // Only the primary fragment submits the body HTML for script appending. For the others
        // this is a no-op.
        if (primaryFragment) {
            if (messageContent != null) {
                ScriptAppendCommand command = new ScriptAppendCommand(messageContent.getFormattedBodyHtml());
                dataManager.submitRequest(command, new MessageContentLoadEvent(this));
            }
        }
    }

    @SuppressLint("NewApi")
	private void loadHtmlContent(String content) {
        // The base URL is always https. A mailbox feature flag picks the host between two string
        // resources, and relative URLs in the body resolve against it.
        String mbUrl = "https://" + getString(CommonDataManager.from(getContext()).getMailboxContext()
                .isFeatureSupported(MailFeature.NULL_WEBVIEW_BASE_URL) ?
                R.string.null_webview_base_host : R.string.webview_base_host);

        // A null history URL leaves the WebView at its default.
        webView.loadDataWithBaseURL(mbUrl, content, "text/html", "utf-8", null);
    }

    @Override
    public void onPositionChanged(final int contentHeight) {
        // The update runs later on the main looper. By then the view may be gone, so
        // messageContainer is checked inside the runnable, not before posting.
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
    public void onPositionSelected(int index) {
        // The same deferral to the main thread applies here. The performance traces stop only if
        // the container still exists when the runnable runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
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
        // A height of 0 or less means the content isn't measured yet, so no scroll events are
        // sent.
        if (analyticsListener != null && contentHeight > 0) {
            if (attachAdapter != null && attachAdapter.getItemCount() > 0 && attachPanel.getMeasuredHeight() == 0) {
                final View parent = (View) attachPanel.getParent();
                // This measures a panel that hasn't been laid out yet, so its height counts toward
                // the scroll range. The height limit is Integer.MAX_VALUE >> 1 = 1073741823, which
                // fits the 30 size bits of a MeasureSpec without spilling into the mode bits.
                attachPanel.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST));
            }
            // This is the scrollable range: everything stacked in the container minus the
            // container's own height, clamped at 0. For example, 2000 + 100 + 300 + 100 - 1500 =
            // 1000. Content shorter than the container gives 0.
            int maxScroll = Math.max(0, contentHeight + adContainer.getHeight()
                    + attachPanel.getMeasuredHeight()
                    + adBarHolder.getContainer().getHeight() - messageContainer.getHeight());
            // The clamped range goes in as the second argument, which sendScrollEvents names
            // contentHeight.
            sendScrollEvents(messageContainer.getScrollContainerY(), maxScroll);
        } else {
            LOG.d("mAnalyticsEventListener is null object or MessageContainer height less zero");
        }
    }

    public void setAnalyticsListener(AnalyticsEventListener listener) {
        analyticsListener = listener;
    }

    private boolean isScrolledPast(int scroll, int position) {
        return scroll >= position;
    }

    private int getSmartReplyScrollOffset() {
        return adBarHolder.getItemHeight(BarItem.SMART_REPLY) + adBarHolder.findItemHeight(BarItem.SMART_REPLY) / 2;
    }

    private void sendScrollEvents(int scrollY, int contentHeight) {
        ScrollAnalyticsEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(scrollY, contentHeight, this);
        ScrollAnalyticsEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(scrollY, contentHeight, this);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void setupWebView() {
        configureWebView(webView);
        // Render priority is set only on API 17 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        // Mixed-content mode exists only from API 21. Below that, the WebView default applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int mixedWebContentMode = getConfiguration().isWebViewMixedSourcesEnabled() ?
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
            webView.getSettings().setMixedContentMode(mixedWebContentMode);
        }
        MailApiConfig config = new MailApiConfig(getActivity().getApplicationContext(), "new_mail_api",
                R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
        webView.getSettings().setUserAgentString(config.getUserAgent());
        // JavaScript is enabled on the WebView that shows message HTML.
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
        registerForContextMenu(webView);
    }

    private static final class FragmentFactory {

        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
            return newInstance(headerInfo, false);
        }

        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimary) {
            // These keys must match the ones readArguments and readHeaderInfo look up.
            Bundle b = new Bundle();
            b.putParcelable("extra_mail_header_info", headerInfo);
            b.putBoolean("extra_is_primary_fragment", isPrimary);
            MailViewFragment fragment = createFragment(headerInfo);
            fragment.setArguments(b);
            return fragment;
        }

        private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
            // Only headers with folder id 500000 get MailHeaderFromToFragment. A null header gets
            // the plain MailViewFragment.
            return headerInfo != null && headerInfo.getFolderId() == 500000L ?
                    new MailHeaderFromToFragment() : new MailViewFragment();
        }
    }

    private static class AdsParametersEvent extends FragmentAccessEvent<MailViewFragment> {

        private final AdvertisingBanner mContent;

        AdsParametersEvent(MailViewFragment accessor, AdvertisingBanner banner) {
            super(accessor);
            mContent = banner;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            GetAdsParametersCommand command = new GetAdsParametersCommand(getFragmentOrThrow().getActivity());
            getDataManagerOrThrow().submitRequest(command, this);
        }

        @Override
        public void onCommandComplete(MailCommand command) {
            super.onCommandComplete(command);
            MailViewFragment fragment = getFragment();
            // The command completes asynchronously, so the fragment may be gone or detached by
            // then. In that case nothing is shown.
            if (fragment != null && fragment.isAdded()) {
                fragment.showDfpAdBar(extractAdsParameters(command.getResult()), mContent);
            }
        }

        private <T> AdvertisingParameters extractAdsParameters(T result) {
            // The result is cast with no check. Any other result type throws ClassCastException.
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            return (AdvertisingParameters) response.getItem();
        }
    }

    private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {

        private static final long serialVersionUID = -7373053558497504154L;

        SaveAttachmentEvent(MailViewFragment accessor) {
            super(accessor);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The superclass's permission handling runs before the file browser opens.
            super.access(holder);
            MailViewFragment fragment = getFragmentOrThrow();
            Intent mailFileBrowser = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            // The browser is asked for folders only, as a save destination.
            mailFileBrowser.putExtra("extra_only_folder", true);
            fragment.startForResult(mailFileBrowser, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            // The event completes as soon as the browser starts. The save result comes back
            // through the SAVE_ATTACHMENT request code.
            onEventComplete();
        }
    }

    private class HitTestLinkHandler implements AttachAction {
        @Override
        public void handle(String url) {
            final String imageUrl = extractHitUrl(webView.getHitTestResult());
            // The image URL comes from the WebView hit test. The second argument appends
            // /attach.png to the given url.
            handleAccessEvent(new ImageSaveEvent(MailViewFragment.this, imageUrl, url + "/attach.png"));
        }
    }

    private enum AttachmentAction {

        NONE {
            @Override
            Intent perform(AttachmentIntents helper, File file) {
                // NONE yields no intent, so callers get null.
                return null;
            }
        },
        SHARE {
            @Override
            Intent perform(AttachmentIntents helper, File file) {
                return helper.shareFile(file);
            }
        },
        OPEN {
            @Override
            Intent perform(AttachmentIntents helper, File file) {
                return helper.openFile(file);
            }
        };

        abstract Intent perform(AttachmentIntents helper, File target);
    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A null attach makes the click a no-op.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private class DefaultClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This saves all attachments, not a single one.
            saveAttachmentsToCloud();
        }
    }
}
