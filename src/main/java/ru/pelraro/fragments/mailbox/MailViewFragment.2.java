package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.StorageLocations;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.EmptyContext;
import ru.pelraro.ctrl.dialogs.CloudSaveDialog;
import ru.pelraro.ctrl.dialogs.CloudSaveDialogs;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.DbResultHelper;
import ru.pelraro.mailbox.cmd.database.SelectAttachMoneyByMessageContent;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.ActionBarOwner;
import ru.pelraro.ui.MailActionsHandler;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.ActivityUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.print.PrintSupport;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener,
        AttachmentListAdapter.AttachmentListListener, MailItemAdapter.MailItemListener, MailFooterState.Listener,
        MailFragmentCallback, SmartReplyEvent.SmartReplyListener, SortedHeaderContainer.VisibilityGate,
        PositionListener, AttachActions, BubblePopupWindow.Listener {
    private static final Log LOG = Log.getLog(MailViewFragment.class);
    private String accountEmail;
    private CheckableImageView readView;
    private LetterView letterView;
    private View retryButton;
    private View toggleView;
    private MailActionsHandler actionBarController;
    private CommonDataManager dataManager;
    private ActionBarHelper actionBarHelper;
    private ActionBarHelper.Listener actionBarListener;
    private HeaderInfo<?> headerInfo;
    @Nullable
    private MailMessageContent messageContent;
    private CardListAdapter cardListAdapter;
    private int contentPadding = 0;
    private AttachInformation attachInformation = null;
    private ScrollRegistry scrollRegistry = new ScrollRegistry();
    private MailViewHelper mailViewHelper = new MailViewHelper();
    /**
     * The web view is looked up each time the runnable runs, not when it is created.
     */
    private Runnable invalidateWebViewRunnable = new Runnable() {
        @Override
        public void run() {
            MailViewFragment.this.getWebView().invalidate();
        }
    };

    /**
     * Loads attach data for one message content id through the data manager, outside the UI
     * thread's direct call.
     */
    private static class AttachMoneyLoadEvent extends FragmentAccessEvent<MailViewFragment> {
        private final Integer mId;

        protected AttachMoneyLoadEvent(MailViewFragment fragment, Integer id) {
            super(fragment);
            mId = id;
        }

        @Override
        public void access(AccessCallBackHolder callHolder) throws AccessibilityException {
            getDataManagerOrThrow().submitRequest(new SelectAttachMoneyByMessageContent(getAppContextOrThrow(), mId), this);
        }

        @Override
        public void onComplete(MailViewFragment fragment, MailCommand mailCommand) {
            // On a failed status, a null list or an empty list nothing is delivered; otherwise
            // only the first attach is passed on, wrapped as a one-item list.
            if (DbResultHelper.statusOK(mailCommand.getResult())) {
                List attaches = ((AsyncDbHandler.CommonResponse) mailCommand.getResult()).getList();
                if (attaches != null && !attaches.isEmpty()) {
                    fragment.onAttachMoneyLoaded(Collections.singletonList(attaches.get(0)));
                }
            }
        }
    }

    enum AdPlacement {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR
    }

    /**
     * Forwards every scroll to the card list callback, ignoring dx and dy.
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
            // Always LISTENING, so this listener is never dropped by the registry.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {
        private static final long serialVersionUID = -7373053558497504154L;

        SaveAttachmentEvent(MailViewFragment object) {
            super(object);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // The permission check in the superclass runs first; if it throws, no browser is
            // opened.
            super.access(callBackHolder);
            MailViewFragment fragment = getFragmentOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            // The file browser is asked to pick a folder only, as the save target.
            intent.putExtra("extra_only_folder", true);
            fragment.startForResult(intent, RequestCode.SAVE_ATTACHMENT);
            // Called right after starting the activity so the open and close animations apply to
            // it.
            fragment.getActivity().overridePendingTransition(com.my.mail.R.anim.open_up_activity, com.my.mail.R.anim.close_up_activity);
            onEventComplete();
        }
    }

    /**
     * Holds the link action in effect: the hit-test handler by default, or a save callback for one
     * attach until reset.
     */
    private class AttachActionHolder {
        private final LinkActionHandler defaultAction = new HitTestLinkHandler();
        private LinkActionHandler currentAction = defaultAction;

        void reset() {
            currentAction = defaultAction;
        }

        void setAttachAction(AttachInformation attach) {
            currentAction = new AttachSaveCallback(attach);
        }

        LinkActionHandler getAction() {
            return currentAction;
        }
    }

    /**
     * NONE yields a null intent, so callers must handle null before starting anything.
     */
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

    static class AdSlot {
        private final boolean hidden;

        /**
         * A null Boolean throws on unboxing; hidden is always the opposite of shown.
         */
        AdSlot(Boolean shown) {
            this.hidden = !shown;
        }

        /**
         * The message is ignored; every slot returns the same key.
         */
        public String getBannerKey(String message) {
            return "banner";
        }

        public boolean isHidden() {
            return hidden;
        }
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
                MailViewFragment.this.saveAttachToCloud(attach);
            }
        }
    }

    private class SaveToCloudClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MailViewFragment.this.saveAttachmentsToCloud();
        }
    }

    private static final class FragmentFactory {
        private static MailViewFragment newInstance(HeaderInfo<?> header) {
            return newInstance(header, false);
        }

        private static MailViewFragment newInstance(HeaderInfo<?> mailHeader, boolean isPrimary) {
            Bundle args = new Bundle();
            args.putParcelable("extra_mail_header_info", mailHeader);
            args.putBoolean("extra_is_primary_fragment", isPrimary);
            // Arguments are set after the class is chosen, so both subclasses read the same
            // "extra_mail_header_info" and "extra_is_primary_fragment" keys.
            MailViewFragment fragment = createFragment(mailHeader);
            fragment.setArguments(args);
            return fragment;
        }

        private static MailViewFragment createFragment(HeaderInfo<?> mailHeader) {
            // Only a header whose folder id is exactly 500000 gets the MailHeaderFromToFragment
            // subclass; a null header or any other folder gets the plain MailViewFragment.
            if (mailHeader == null || mailHeader.getFolderId() != 500000) {
                return new MailViewFragment();
            }
            return new MailHeaderFromToFragment();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        int archiveItemId = com.my.mail.R.id.toolbar_mailview_action_archive;
        // When the fragment is not visible the menu is left exactly as inflated, with nothing
        // removed or disabled.
        if (isVisible()) {
            actionBarController.prepareOptionsMenu();
            LOG.d("onPrepareOptionsMenu, " + headerInfo.getSubject());
            long folderId = headerInfo.getFolderId();
            boolean outbox = MailBoxFolder.isOutbox(headerInfo.getFolderId());
            // Folders 500000 and 500001 and the outbox lose both spam and unspam items; folder 950
            // keeps only unspam; every other folder keeps only spam.
            if (folderId != 500000L && folderId != 500001L && !outbox) {
                if (folderId == 950L) {
                    menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_spam);
                } else {
                    menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_unspam);
                }
            } else {
                menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_spam);
                menu.removeItem(com.my.mail.R.id.toolbar_mailview_action_unspam);
            }
            if (dataManager.needArchiveAction() && !outbox) {
                // setShowAsAction(0) moves one item to the overflow: delete when the archive
                // action is shown in this folder, otherwise archive. A missing item here would
                // throw, since findItem's result is not checked.
                menu.findItem(dataManager.showArchiveActionInCurrentFolder() ? com.my.mail.R.id.toolbar_mailview_action_delete
                        : archiveItemId).setShowAsAction(0);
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
            MenuItem item = menu.findItem(com.my.mail.R.id.toolbar_mailview_action_save_to_cloud);
            if (item != null) {
                // With content not yet loaded the item stays with its inflated title; with zero
                // attachments it is removed; otherwise the plural title follows the count, e.g. 3
                // attaches picks the "3" form.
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
            // This runs last so it only touches items that survived removal; setMenuItemEnabled
            // ignores removed ones.
            updateMenuItemsEnabled(menu);
        }
    }

    String getMailMessageId() {
        // An empty id is returned while no header is bound.
        return headerInfo == null ? "" : headerInfo.getMailMessageId();
    }

    @Override
    protected View getCoordinatorView() {
        return getActivity().findViewById(com.my.mail.R.id.coordinator_layout);
    }

    private ActionBarHelper.Config getActionBarConfig(Activity activity) {
        return ActivityUtils.getInterface(activity, ActionBarOwner.class).getActionBarConfig();
    }

    private void updateMenuItemsEnabled(Menu menu) {
        boolean enabled;
        // Every listed action is enabled only once mail content exists, so nothing can act on a
        // message whose body has not arrived.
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
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    private boolean hasNoMultipleAttachments() {
        // True for null content or fewer than two attaches, e.g. a single attach hides "save all"
        // and "share all".
        return messageContent == null || messageContent.getAttachCount() < 2;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // 0 is Activity.RESULT_CANCELED, set before going back so the caller sees a cancel.
            case android.R.id.home:
                getActivity().setResult(0);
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
                handleAccessEvent(new SaveAsPdfEvent(this));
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
                // Unknown ids go to the superclass, and its answer becomes the return value.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void shareAllAttachments() {
        if (messageContent != null) {
            // Does nothing until message content is loaded; the same holds for saving all
            // attachments.
            handleAccessEvent(new ShareAllAttachesEvent(this, getAllAttachments(), getHeaderInfo().getMailMessageId(), accountEmail));
        }
    }

    private void saveAllAttachments() {
        if (messageContent != null) {
            // All attachments are saved into the downloads directory as an absolute path.
            String absolutePath = StorageLocations.from(getContext()).getDownloadsDir().getAbsolutePath();
            handleAccessEvent(new SaveAllAttachesEvent(this, getAllAttachments(), getHeaderInfo().getMailMessageId(), accountEmail, absolutePath));
        }
    }

    /**
     * Order is attachments, links, cloud, then cloud stock; duplicates across the lists are kept.
     */
    private Collection<AttachInformation> getAllAttachments() {
        Collection<AttachInformation> collection = new ArrayList<>();
        collection.addAll(attachments);
        collection.addAll(attachLinks);
        collection.addAll(cloudAttachments);
        collection.addAll(cloudStockAttachments);
        return collection;
    }

    @Analytics
    private void saveAttachmentsToCloud() {
        // When no attach has ATTACHMENT disposition a short toast is shown instead, its plural
        // chosen by the total attach count. The analytics event below is logged in both branches.
        if (messageContent.getAttachList(Attach.Disposition.ATTACHMENT).isEmpty()) {
            String quantityString = getResources()
                    .getQuantityString(com.my.mail.R.plurals.save_to_cloud_unsupported_attachments,
                    messageContent.getAttachCount());
            Toast.makeText(getActivity(), quantityString, 0).show();
        } else if ((CloudSaveDialog) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD") == null) {
            // The selection is filled before the dialog is created so the dialog's result applies
            // to every attach.
            cloudSaveSelection.selectAll();
            CloudSaveDialog dialog = CloudSaveDialogs.create(getResources(), messageContent);
            dialog.setResultTarget(this, RequestCode.SAVE_ATTACHMENTS_TO_CLOUD);
            // commitAllowingStateLoss lets this run after state is saved, at the cost of the
            // dialog being lost on restore.
            getFragmentManager().beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
        }
        // Analytics event is only sent while attached to an activity
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new EmptyContext();
        }
        // LinkedHashMap keeps the parameters in insertion order for the tracker.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("SaveToCloud"));
        if (!(activity instanceof EmptyContext)) {
            AnalyticsTracker.from(activity).logEvent("Message_Attach_Action", map);
        }
    }

    private void saveAttachToCloud(Attach attach) {
        if ((CloudSaveDialog) getFragmentManager().findFragmentByTag("SAVE_ATTACH_TO_CLOUD") == null) {
            cloudSaveSelection.select(attach);
            CloudSaveDialog dialog = CloudSaveDialogs.create(getResources(), attach);
            // A separate request code lets the result handler tell one attach from all attaches.
            dialog.setResultTarget(this, RequestCode.SAVE_TO_CLOUD);
            getFragmentManager().beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
        }
    }

    protected int getContentLayoutId() {
        return com.my.mail.R.layout.mailview_message_container;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.d(System.currentTimeMillis() + " onCreateView start");
        View view = inflater.inflate(getContentLayoutId(), container, false);
        // The tag is the message id's hashCode widened to long, so two different ids can share a
        // tag and a negative hash stays negative.
        view.setTag(com.my.mail.R.id.tag_item_id, Long.valueOf(headerInfo.getMailMessageId().hashCode()));
        headerView = (ViewGroup) inflater.inflate(com.my.mail.R.layout.mailview_header, null);
        toggleView = inflater.inflate(com.my.mail.R.layout.mailview_toggle_view, null);
        messageContainer = (MailMessageContainer) view.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_view);
        messageContainer.setScrollListener(scrollRegistry);
        messageContainer.setNeedDrawBody(true);
        showImagesLayout = headerView.findViewById(com.my.mail.R.id.show_images_layout);
        // 8 is View.GONE, so the "show images" row takes no space until made visible.
        showImagesLayout.setVisibility(8);
        showImagesLayout.setOnClickListener(showImagesClickListener);
        webView = messageContainer.getWebView();
        // Page scripts call the bridge by this exact global name; renaming it breaks those calls.
        webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
        webView.addActionModeListener(this);
        BaseWebView.ActionModeListener activity;
        // The activity becomes a second action mode listener only when it implements the
        // interface; otherwise only this fragment listens.
        if (getActivity() instanceof BaseWebView.ActionModeListener) {
            activity = (BaseWebView.ActionModeListener) getActivity();
        } else {
            activity = null;
        }
        if (activity != null) {
            webView.addActionModeListener(activity);
        }
        // The web view starts INVISIBLE (4), keeping its layout space, while the body is also
        // hidden below.
        webView.setVisibility(4);
        setupWebView();
        messageContainer.setHeader(headerView);
        setBodyVisible(false);
        progressView = headerView.findViewById(com.my.mail.R.id.progress_bar);
        retryBlock = headerView.findViewById(com.my.mail.R.id.retry_block);
        retryButton = headerView.findViewById(com.my.mail.R.id.retry);
        retryButton.setOnClickListener(retryClickListener);
        accessDeniedBlock = headerView.findViewById(com.my.mail.R.id.access_denied_block);
        accessDeniedBlock.findViewById(com.my.mail.R.id.enter_password).setOnClickListener(enterPasswordClickListener);
        unableToLoadView = headerView.findViewById(com.my.mail.R.id.unable_to_load_message);
        attachCountLabel = (TextView) headerView.findViewById(com.my.mail.R.id.mailbox_attach_count_label);
        attachCounterView = headerView.findViewById(com.my.mail.R.id.mailbox_mailcontent_attachcounter_view);
        subjectView = (TextView) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_theme);
        dateView = (TextView) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_date);
        flagView = (CheckableImageView) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_flagged);
        flagView.setImageDrawable(createFlagIcon(getResources()));
        flagView.setOnClickListener(new FlagClickListener());
        readView = (CheckableImageView) headerView.findViewById(com.my.mail.R.id.mailbox_mailmessage_content_readed);
        readView.setImageDrawable(createReadIcon(getResources()));
        readView.setOnClickListener(new ReadClickListener());
        toggleButton = (ToggleButton) toggleView.findViewById(com.my.mail.R.id.toggle_btn);
        toggleButton.setEnabled(false);
        updateToggleWidth();
        fromToLayout = (LinearLayout) headerView.findViewById(com.my.mail.R.id.from_to_layout);
        // The from/to layout comes from getFromToLayoutId, which subclasses can change, and is
        // attached straight into fromToLayout.
        inflater.inflate(getFromToLayoutId(), fromToLayout, true);
        adBlock = (ViewGroup) headerView.findViewById(com.my.mail.R.id.read_msg_ad_block);
        // bindHeader runs only after all header views above are assigned, because it fills them.
        bindHeader(headerInfo, false);
        attachmentsGallery = (RecyclerView) headerView.findViewById(com.my.mail.R.id.attachments_gallery);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // 0 is the horizontal orientation, so the attachment gallery scrolls sideways.
        manager.setOrientation(0);
        attachmentsGallery.setLayoutManager(manager);
        // The dimension cast truncates fractional pixels.
        contentPadding = (int) getResources().getDimension(com.my.mail.R.dimen.mail_view_letter_content_padding);
        lineHeightPadding = (int) getResources().getDimension(com.my.mail.R.dimen.mail_view_line_height_padding);
        if (isContentLoaderActive()) {
            initContentLoader();
        }
        LOG.d(System.currentTimeMillis() + " onCreateView finish");
        // The state advances only from INITIALIZATION_STARTED; a view re-created in any other
        // state leaves it unchanged.
        if (state == State.INITIALIZATION_STARTED) {
            setState(State.INITIALIZATION_FINISHED);
        }
        adBarHolder = new SortedHeaderContainer<>(getActivity(), this);
        // This listener works because the container was given scrollRegistry before the web view
        // was set up.
        scrollRegistry.register(ScrollRegistry.Position.MESSAGE_SHOWED, new MessageShownScrollListener());
        initAdView();
        return view;
    }
}
