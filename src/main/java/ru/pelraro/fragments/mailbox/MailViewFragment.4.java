package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.Locator;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachItemDecoration;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.utils.FragmentUtils;
import ru.pelraro.fragments.utils.IntentResolver;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.RequestMoneyCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.address.AddressParser;
import ru.pelraro.util.address.ViewHolderItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
        LoaderManager.LoaderCallbacks, MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener, AttachmentListAdapter.AttachmentListListener,
        MailItemAdapter.MailItemListener, MailFooterState.FooterStateListener, MailFragmentCallback, SmartReplyEvent.SmartReplyListener, SortedHeaderContainer.VisibilityGate, PositionListener, AttachActions, BubblePopupWindow.BubbleActionListener {

    private HeaderInfo<?> headerInfo;
    private
    @Nullable
    MailMessageContent messageContent;
    private ActionBarHelper actionMenuHelper;
    private BaseWebView webView;
    private MailMessageContainer messageContainer;

    private LetterView fromBlock;
    private LetterView bodyLetterView;
    private LetterView letterView;

    private View ccRow;
    private View ccDivider;
    private View actionsView;

    private View contentView;

    private LinearLayout footerLayout;
    private ToggleButton hiddenToggle;
    private View footerView;
    private FragmentUtils adHelper;

    private CardListAdapter adapter;

    private ImagePresenter attachPresenter;
    private ViewGroup adContainer;
    private TextView dateView2;
    private TextView subjectView;
    private CheckableImageView flagView;
    private CheckableImageView checkableImage;
    private boolean contentMissing;
    private String accountEmail;
    private MailViewDelegate mailViewDelegate;

    private NewMailHelper mailActionHandler = new NewMailHelper(this);
    private ContentController viewTracker = new ContentController();

    private void showImagesIfNeeded() {
        // Null content, or content with no images and no inline attaches, leaves the presenter
        // untouched.
        if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
            attachPresenter.showImages();
        }
    }


    private HeaderInfo<MailMessageContent> createContentHeaderInfo(MailMessageContent content) {
        HeaderInfo<MailMessageContent> result = new MessageContentHeaderInfo(content, headerInfo);
        return result;
    }

    void setFlagState(boolean checked) {
        flagView.setChecked(checked);
        // Setting the flag state also re-enables the flag view.
        flagView.setEnabled(true);
    }

    private void bindHeader(HeaderInfo<?> header, boolean isPrimary) {
        setSubject(header.getSubject());
        setActionsEnabled(header.isComparableWithMailMessage());
        setFlagState(header.isFlagged());
        setFlagChecked(header.isNew());
        String date = header.getDate(getActivity().getApplicationContext());
        dateView2.setText(date);
        dateView2.setOnLongClickListener(new ClipboardLongClickListener(R.string.clipboard_label_date, date));
        updateHeaderFields(header, isPrimary);
        setupHiddenToggle();
        // To and Cc are rebound here only once the hidden block has been inflated. Until then the
        // toggle listener binds them on first open.
        if (footerView != null) {
            bindToAndCc();
        }
    }

    private void setSubject(String subject) {
        // A null or empty subject is replaced by the placeholder text. The long-click copy uses
        // the text that is actually shown.
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.mailbox_mailmessage_empty_subject);
        }
        subjectView.setText(subject);
        subjectView.setOnLongClickListener(new ClipboardLongClickListener(R.string.clipboard_label_subject, subject));
    }

    protected void updateHeaderFields(HeaderInfo<?> header, boolean isPrimary) {
        findFromBlock();
        bindAddressBlockWithAnchor(fromBlock, header.getFrom(), R.string.mailbox_from, contentView, null);
    }

    protected void findFromBlock() {
        fromBlock = (LetterView) adContainer.findViewById(R.id.from_addr_block);
    }

    protected void findToBlock() {
        bodyLetterView = (LetterView) adContainer.findViewById(R.id.to_addr_block);
    }

    protected void findCcBlock() {
        letterView = (LetterView) adContainer.findViewById(R.id.cc_addr_block);
    }

    protected void findCcDivider() {
        ccDivider = adContainer.findViewById(R.id.cc_addr_block_top_divider);
    }

    protected void findToDivider() {
        actionsView = adContainer.findViewById(R.id.to_addr_block_top_divider);
    }


    protected void bindAddressBlock(LetterView to, String toString, int caption) {
        bindAddressBlockWithAnchor(to, toString, caption, null, null);
    }

    /**
     * The view is cleared first, so rebinding never duplicates bubbles. If topView is null, a
     * blank View is used as the header anchor. Empty addresses show the divider when one is given,
     * or else hide the view. Parsed items with a null address are skipped.
     */
    protected void bindAddressBlockWithAnchor(LetterView view, String addresses, int caption, View topView, View divider) {
        view.clear();
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        ((TextView) header.findViewById(R.id.label)).setText(caption);
        view.addHeader(header, topView == null ? new View(getActivity()) : topView);
        view.setVisibility(View.VISIBLE);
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
            hiddenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // This will get called anytime the toggle is pushed

                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // The hidden block is inflated on the first toggle only and is attached
                    // straight into footerLayout. It has to exist before bindToAndCc fills its
                    // address rows, and before adHelper wraps it for updateHiddenBlock below.
                    if (footerView == null) {
                        LayoutInflater.from(getContext()).inflate(getHiddenLayoutId(), footerLayout, true);
                        footerView = footerLayout.findViewById(R.id.hidden_block);
                        bindToAndCc();
                        adHelper = new FragmentUtils(footerView);
                    }
                    if (updateHiddenBlock(isChecked)) {
                        // Ajusting toggle button size after successful collapse/open
                        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                        // The width is the upper-cased label width plus the horizontal padding.
                        // For example, a label measuring 80px with 12px padding on each side gives
                        // 104px.
                        int textPadding = hiddenToggle.getPaddingLeft() + hiddenToggle.getPaddingRight();
                        String text = isChecked ? hiddenToggle.getTextOn().toString() : hiddenToggle.getTextOff().toString();
                        layoutParams.width = (int) (hiddenToggle.getPaint().measureText(text.toUpperCase()) + textPadding);
                        button.setLayoutParams(layoutParams);
                    } else {
                        // A false result from updateHiddenBlock flips the toggle back, so its
                        // checked state keeps matching the block.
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
        if (messageContent != null) {
            findToBlock();
            bindAddressBlock(bodyLetterView, messageContent.getTo(), R.string.mailbox_to);
            findCcBlock();
            bindAddressBlock(letterView, messageContent.getCC(), R.string.mailbox_cc);
            findCcDivider();
            // Each divider is shown only when its own field is non-empty.
            ccDivider.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);
            findToDivider();
            actionsView.setVisibility(TextUtils.isEmpty(messageContent.getTo()) ? View.GONE : View.VISIBLE);
        }
    }

    protected boolean updateHiddenBlock(boolean needShow) {
        webView.invalidate();
        boolean result = false;
        // The block counts as open when footerView is VISIBLE. Hiding runs only when it is open
        // and needShow is false, and showing only when it is closed and needShow is true. A
        // request matching the current state returns false.
        boolean isCollapsed = footerView.getVisibility() == View.VISIBLE;
        if (isCollapsed && !needShow) {
            result = adHelper.hide();
        } else if (!isCollapsed && needShow) {
            result = adHelper.show();
        }
        return result;
    }

    private void showUnverifiedWarning() {
        ViewGroup header = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.notice_header, adContainer, false);
        TextView warningMessage = (TextView) header.findViewById(R.id.warning_message);
        // LinkMovementMethod is needed for the clickable span in the warning text to receive taps.
        warningMessage.setMovementMethod(LinkMovementMethod.getInstance());
        warningMessage.setText(buildWarningText(), TextView.BufferType.SPANNABLE);
        // Index 0 puts the warning above everything else in adContainer.
        adContainer.addView(header, 0);
    }

    private CharSequence buildWarningText() {
        CharSequence warning = getString(R.string.unverified_sender_warning);
        // The read-more part is added only when a DKIM URL is configured, separated from the
        // warning by two spaces. The color and link spans cover exactly that text.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at its edges unstyled.
        if (!TextUtils.isEmpty(getConfiguration().getDkimMoreUrl())) {
            String readMore = getString(R.string.read_more);
            Spannable moreSpannable = new SpannableString(readMore);
            moreSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.dkim_hyperlink)), 0, readMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            moreSpannable.setSpan(dkimLinkSpan, 0, readMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            warning = TextUtils.concat(warning, "  ", moreSpannable);
        }
        return warning;
    }

    private void bindAttaches() {
        // scrollPosition holds the attachment count from the content. hasAttaches checks it
        // together with the money list.
        scrollPosition = messageContent.getAttachCount();
        attachments = messageContent.getAttachList(Attach.Disposition.ATTACHMENT);
        attachLinks = messageContent.getAttachLinksList();
        cloudAttachments = messageContent.getAttachmentsCloud();
        cloudStockAttachments = messageContent.getAttachmentsCloudStock();
        moneyAttachments = messageContent.getAttachMoney();
        accountEmail = messageContent.getFrom();
        logAttachState();
        if (hasAttaches()) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setItemAnimator(new CardItemAnimator());
            recyclerView.addItemDecoration(new AttachItemDecoration(getActivity()));

            // The list order is regular attachments, then attach links, then cloud, then cloud
            // stock. Money items are converted and added last.
            List attachment = new ArrayList<>();
            attachment.addAll(attachments);
            if (!attachLinks.isEmpty()) {
                attachment.addAll(attachLinks);
                // Only the first link's file id is checked. The link group is refreshed only when
                // that link has none and the content has a group id.
                if (!hasFileLinkAttach()) {
                    openAttachLinkGroup();
                }
            }
            if (needsMoneyRequest()) {
                requestMoney();
            }
            attachment.addAll(cloudAttachments);
            attachment.addAll(cloudStockAttachments);

            List attachViewModel = new ArrayList<>();
            attachViewModel.addAll(attachment);
            attachViewModel.addAll(MoneyToViewModelConverter.convert(moneyAttachments));

            attachAdapter = new MailItemAdapter(getActivity(), attachViewModel, getHeaderInfo2().getAccountName(), MailViewFragment.this, moneyClickListener);
            recyclerView.setAdapter(attachAdapter);
            attachPanel.setVisibility(View.VISIBLE);

            // The label count includes money items even though they are not in the list passed
            // with it. For example, 2 files, 1 link and 1 money item give 4.
            String attachText = AttachmentHelper.getAttachmentsLabelText(getContext(), attachment.size() + moneyAttachments.size(), attachment);
            dateView.setText(attachText);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private boolean needsMoneyRequest() {
        // No request is made when there are no money attachments.
        return !moneyAttachments.isEmpty() && !layoutReady;
    }

    private void requestMoney() {
        // layoutReady is set before submitting, so the money request is sent at most once while
        // the flag stays true.
        layoutReady = true;
        dataManager.submitRequest(new RequestMoneyCommand(getAppContext(), dataManager.getMailboxContext(), messageContent.getId(), messageContent.getFrom()));
    }

    private boolean hasAttaches() {
        return scrollPosition > 0 || !moneyAttachments.isEmpty();
    }

    private void logAttachState() {
        StringBuilder builder = new StringBuilder("setAttachments: ");
        builder.append("mAttachCount = ").append(scrollPosition);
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
        Iterator<AttachLink> it = attachLinks.iterator();
        boolean hasFileLinkAttach = false;
        if (it.hasNext()) {
            hasFileLinkAttach = (it.next().getFileId() != null);
        }
        return hasFileLinkAttach;
    }

    private void openAttachLinkGroup() {
        if (messageContent.getAttachLinkGroupId() != null) {
            handleAccessEvent(new RefreshAttachLinksEvent(this));
        }
    }

    @Override
    public void onLoadingStarted() {
        applyPendingState2(State.LOADING_CONTENT);
    }

    @Override
    public void onContentLoaded(final MailCommand<?, ?> command, @Nullable BannersContent topBanners, @Nullable BannersContent bottomBanners) {
        // Only an OK result stores the content and banners. Any other result marks contentMissing,
        // except NO_MSG, which leaves it false.
        if (command.getResult() instanceof CommandStatus.OK) {
            messageContent = (MailMessageContent) ((CommandStatus.OK) command.getResult()).getData();
            this.topBanners = topBanners;
            this.bottomBanners = bottomBanners;
            applyPendingState2(State.LOADED_CONTENT_OK);
        } else {
            contentMissing = !(command.getResult() instanceof MailCommandStatus.NO_MSG);
            applyPendingState2(State.LOAD_ERROR);
        }
    }

    @Override
    public void onAccessDenied() {
        applyPendingState2(State.ACCESS_DENIED);
    }

    @Override
    public void onLoadError() {
        applyPendingState2(State.LOAD_ERROR);
    }

    @Analytics
    @Override
    public void onImagesBlocked() {
        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
        }
        // Automatic loading and network blocking are switched together, so images stay
        // consistently off here and on in onImagesAllowed.
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(false);
            webView.getSettings().setBlockNetworkImage(true);
        }

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
        Map<String, String> params = new LinkedHashMap<>();
        RedirectUrlHolder urlHolder = new RedirectUrlHolder(getStatePair());
        params.put("preference_state", String.valueOf(urlHolder.consumeUrl("")));
        boolean isRedirected = urlHolder.isRedirected();
        if (!(context instanceof AnalyticsAware) && !isRedirected) {
            AnalyticsTracker.from(context).send("Show_Images_Btn_Visible_Event", params);
        }
    }

    @Override
    public void onImagesAllowed() {
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setBlockNetworkImage(false);
        }
    }

    @Override
    public void onRenderRequested() {
        // Rendering happens only in LOADED_CONTENT_OK or RENDERED, the states in which
        // messageContent has been set.
        if (state == State.LOADED_CONTENT_OK || state == State.RENDERED) {
            String html = MessageRenderJsBridge.appendScripts(messageContent.getFormattedBodyHtml());
            loadHtmlContent(html);
        }
    }

    static class AdSlot {

        private final boolean hidden;

        AdSlot(Boolean sponsored) {
            // hidden is the inverse of sponsored. A null argument throws NullPointerException when
            // it is unboxed.
            hidden = !sponsored;
        }

        public String getBannerKey(String orientation) {
            // The orientation is ignored, and the key is always "banner".
            return "banner";
        }

        public boolean isHidden() {
            return hidden;
        }
    }

    public boolean canUnsubscribe() {
        return dataManager.isFeatureSupported(MailFeature.UNSUBSCRIBE_MAIL, getContext())
                && getMailContent() != null && getMailContent().getCanUnsubscribe()
                && isRegularFolder();

    }

    private boolean shouldShowDkimWarning() {
        boolean result = false;
        if (messageContent != null) {
            Configuration.DKIMWarning warning = getConfiguration().getDkimWarning();
            // FAIL_ONLY warns only on FAIL. NOT_PASS warns on any non-null value other than PASS,
            // so a null Dkim never warns. Null content gives false.
            boolean fail = warning == Configuration.DKIMWarning.FAIL_ONLY && messageContent.getDkim() == MailMessageContent.Dkim.FAIL;
            boolean notPass = warning == Configuration.DKIMWarning.NOT_PASS && messageContent.getDkim() != null && messageContent.getDkim() != MailMessageContent.Dkim.PASS;
            result = fail || notPass;
        }
        return result;
    }

    private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private CardListAdapter.CardScrollListener listener;

        MessageScrollListener(@NonNull CardListAdapter.CardScrollListener listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int x, int y) {
            listener.onCardsScrolled();
            // Returning LISTENING keeps this listener registered, so every scroll notifies the
            // card list.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private static class ScriptAppendCommand extends MailCommand {
        @Override
        @Nullable
        protected Object onExecute(CommandContext context) {
            return appendPageScripts(context);
        }

        public ScriptAppendCommand(String original) {
            super(original);
        }

        @Override
        protected @NonNull
        CommandExecutor selectCodeExecutor(CommandContext context) {
            // Script appending runs on the single "COMPUTATION" executor instead of the caller's
            // thread.
            return context.getSingleCommandExecutor("COMPUTATION");
        }

        @Nullable
        protected String appendPageScripts(CommandContext context) {
            // The params are cast to String and used as the HTML that receives the scripts.
            return MessageRenderJsBridge.appendScripts((String) getParams());
        }
    }

    private static final class FragmentFactory {

        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
            // The one-argument form always creates a non-primary fragment.
            return newInstance(headerInfo, false);
        }

        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimary) {
            Bundle args = new Bundle();
            args.putParcelable("extra_mail_header_info", headerInfo);
            args.putBoolean("extra_is_primary_fragment", isPrimary);
            MailViewFragment fragment = createFragment(headerInfo);
            fragment.setArguments(args);
            return fragment;
        }

        private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
            // A header whose folder id is 500000 gets the MailHeaderFromToFragment subclass. A
            // null header, or any other folder, gets a plain MailViewFragment.
            return headerInfo != null && headerInfo.getFolderId() == 500000L ? new MailHeaderFromToFragment() : new MailViewFragment();
        }
    }

    private enum AttachmentAction {
        NONE {
            @Override
            Intent perform(AttachmentIntents intents, File file) {
                // NONE yields no intent, so callers must handle null.
                return null;
            }
        }, SHARE {
            @Override
            Intent perform(AttachmentIntents intents, File file) {
                return intents.shareIntent(file);
            }
        }, OPEN {
            @Override
            Intent perform(AttachmentIntents intents, File file) {
                return intents.openIntent(file);
            }
        };

        abstract Intent perform(AttachmentIntents intents, File file);
    }

    private class AttachSaveCallback implements AttachAction {

        private final AttachInformation attachInformation;

        AttachSaveCallback(AttachInformation attachInformation) {
            this.attachInformation = attachInformation;
        }

        @Override
        public void handle(String destFolder) {
            // accountEmail is filled from the sender in bindAttaches, so it is null if
            // bindAttaches has not run yet.
            AttachSaveEvent event = new AttachSaveEvent(MailViewFragment.this, attachInformation, messageContent.getId(), accountEmail, destFolder);
            handleAccessEvent(event);
        }
    }

    private class AttachClickListener implements View.OnClickListener {
        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A null attach is ignored.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private class HitTestLinkHandler implements AttachAction {

        @Override
        public void handle(String destFolder) {
            WebView.HitTestResult hit = webView.getHitTestResult();
            String extractedUrl = extractHitUrl(hit);
            // The image is always saved under the fixed name attach.png in the chosen folder.
            handleAccessEvent(new ImageSaveEvent(MailViewFragment.this, extractedUrl, destFolder + "/attach.png"));
        }
    }

    private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {

        private static final long serialVersionUID = -7373053558497504154L;

        SaveAttachmentEvent(MailViewFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // If super.access throws, the browser is not started and the event is not completed.
            super.access(holder);
            MailViewFragment fragment = getFragmentOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            intent.putExtra("extra_only_folder", true);
            fragment.startActivityForRequest(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            // The event is completed right after the activity is launched, not when its result
            // arrives.
            onEventComplete();
        }
    }

    public boolean canAddContact() {
        // All four conditions must hold: the feature is enabled, contactAdded is true, a meta
        // contact exists, and some app can handle contact insert or edit.
        return isAddContactEnabled() && contactAdded && getMetaContact() != null && hasContactApp();
    }

    private boolean isAddContactEnabled() {
        // The user setting wins. The configuration flag is consulted only when the setting is off.
        return BaseSettingsActivity.isAddContactShown(getActivity()) ? true : getConfiguration().isAddContactFooterEnabled();
    }

    private Configuration getConfiguration() {
        return Locator.from(getContext()).locate(ConfigurationHolder.class).getConfiguration();
    }

    private boolean hasContactApp() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");
        // withDefault(null) makes an unresolved intent come back as null, and that null means no
        // contact app.
        ResolveInfo launchable = (ResolveInfo) IntentResolver.from(getActivity())
                .queryIntent(intent, PackageManager.MATCH_DEFAULT_ONLY).withDefault(null).get();
        return launchable != null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // insertContact runs after every permission result, whatever the request code or grant
        // results.
        insertContact();
    }

}
