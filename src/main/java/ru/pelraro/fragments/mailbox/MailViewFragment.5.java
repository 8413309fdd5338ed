package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import ru.pelraro.AttachmentsStorage;
import ru.pelraro.AvatarLoader;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AdsAdapter;
import ru.pelraro.fragments.adapter.AdsItem;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.AttachmentViewHelper;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachCloudStock;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.mailbox.content.MoneyToViewModelConverter;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.StorageUtils;
import ru.pelraro.util.bubble.ViewHolderItem;
import ru.pelraro.util.export.ExportLoader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener, AttachmentListAdapter.AttachmentListListener,
        MailItemAdapter.MailItemListener, MailFooterState.FooterListener, MailFragmentCallback,
        SmartReplyController.SmartReplyListener, VisibilityController.VisibilityGate, PositionListener,
        AttachActions, BubblePopupWindow.Listener {
    private View attachPanel;
    private CommonDataManager dataManager;
    private CheckableImageView checkableImage;
    private View errorView;
    private View contentContainer;
    private ContentController viewTracker = new ContentController();
    private View emptyView;
    private boolean contactAdded = false;
    private View bottomView;
    private View contentView;
    private View actionsView;
    private View ccRow;
    private MetaContact metaContact;
    private BaseWebView webView;
    private Collection<Attach> attachments;
    private Collection<AttachLink> attachLinks;
    private Collection<AttachCloud> cloudAttachments;
    private Collection<AttachCloudStock> cloudStockAttachments;
    private Collection<AttachMoney> moneyAttachments = new ArrayList();
    private MailItemAdapter attachAdapter;
    private ActionBarHelper actionMenuHelper;
    private NewMailHelper mailActionHandler = new NewMailHelper(this);
    private CardListAdapter adapter;

    private static final class FragmentFactory {
        /**
         * Creates the fragment as not primary.
         */
        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
            return newInstance(headerInfo, false);
        }

        /**
         * The header and primary flag go into arguments so they survive recreation. The concrete
         * class comes from createFragment.
         */
        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimary) {
            Bundle args = new Bundle();
            args.putParcelable("extra_mail_header_info", headerInfo);
            args.putBoolean("extra_is_primary_fragment", isPrimary);
            MailViewFragment fragment = createFragment(headerInfo);
            fragment.setArguments(args);
            return fragment;
        }

        // Messages of folder 500000 are shown by a dedicated subclass
        private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
            // A null header always gives a plain MailViewFragment.
            return headerInfo != null && headerInfo.getFolderId() == 500000L ? new MailHeaderFromToFragment() : new MailViewFragment();
        }
    }

    /**
     * Any scroll of the message container closes the card popup. Returning LISTENING keeps this
     * listener registered for later scrolls.
     */
    private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private CardListAdapter.PopupController listener;

        MessageScrollListener(@NonNull CardListAdapter.PopupController listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int l, int t) {
            this.listener.dismiss();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Banner bounds are passed on to adBarHolder instead of being applied to the holder.
     */
    private class AdBannerPlacement extends AdsPlacement {
        AdBannerPlacement(Context context, Advertising.Location location, AdsItem item) {
            super(context, location, item);
        }

        @Override
        void applyItemRect(AdsAdapter.AdViewHolder holder, RectF rectF) {
            MailViewFragment.this.adBarHolder.setItemBounds(holder.itemView, rectF);
        }
    }

    private class AttachClickListener implements View.OnClickListener {
        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A listener built with a null attach ignores clicks.
            if(this.attach != null) {
                MailViewFragment.this.saveAttachToCloud(this.attach);
            }

        }
    }

    /**
     * Saves the web view's current hit-test image into the chosen folder under the fixed name
     * attach.png.
     */
    private class HitTestLinkHandler implements AttachAction {
        @Override
        public void handle(String folderPath) {
            String url = MailViewFragment.extractHitUrl(MailViewFragment.this.webView.getHitTestResult());
            String path = folderPath + "/" + "attach.png";
            MailViewFragment.this.handleAccessEvent(new ImageSaveEvent(MailViewFragment.this, url, path));
        }
    }

    private static class FolderAccessEvent extends FragmentAccessEvent<MailViewFragment> {
        private final long mFolderId;

        protected FolderAccessEvent(MailViewFragment fragment, long folderId) {
            super(fragment);
            this.mFolderId = folderId;
        }

        @Override
        public void access(AccessCallBackHolder hold) throws AccessibilityException {
            try {
                (new ActionBuilderImpl(this.getFragmentOrThrow().getActivity(), this.getDataManagerOrThrow())).withoutPinAccessCheck().withoutAuthorizedAccessCheck().withFolderAccessCheck(this.mFolderId).performChecks();
                this.onEventComplete();
            } catch (DataManagerAccess.DataManagerNotReadyException notReady) {
                throw notReady;
            } catch (AccessibilityException denied) {
                ((MailViewFragment)this.getFragmentOrThrow()).applyState(State.ACCESS_DENIED);
                this.onEventComplete();
            }

        }
    }

    private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {
        private static final long serialVersionUID = -7373053558497504154L;

        SaveAttachmentEvent(MailViewFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder hold) throws AccessibilityException {
            // super.access runs first; if it throws, the folder browser is never opened and the
            // event is not completed here.
            super.access(hold);
            MailViewFragment fragment = (MailViewFragment)this.getFragmentOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            // The browser is limited to picking a folder. The choice comes back under
            // SAVE_ATTACHMENT.
            intent.putExtra("extra_only_folder", true);
            fragment.startActivityForRequest(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            this.onEventComplete();
        }
    }

    /**
     * NONE yields a null intent, so callers must allow for no intent to start.
     */
    private enum AttachmentAction {
        NONE {
            @Override
            Intent perform(AttachmentIntents builder, File attachment) {
                return null;
            }
        },
        SHARE {
            @Override
            Intent perform(AttachmentIntents builder, File attachment) {
                return builder.createShareIntent(attachment);
            }
        },
        OPEN {
            @Override
            Intent perform(AttachmentIntents builder, File attachment) {
                return builder.createOpenIntent(attachment);
            }
        };

        abstract Intent perform(AttachmentIntents builder, File attachment);
    }

    /**
     * Inserts right away when contacts permission is granted; otherwise it only requests
     * permission. The click is tracked either way.
     */
    @Analytics
    public void onAddContactClick() {
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            this.insertContact();
        } else {
            this.mailActionHandler.requestPermission(Permission.READ_CONTACTS);
        }

        // The event is sent only when the fragment is added and its activity is not an
        // AnalyticsAware itself; otherwise a placeholder AnalyticsAware is used and the instanceof
        // check drops the event. The same pattern repeats in every @Analytics method below.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
        Map eventParams = new LinkedHashMap();
        eventParams.put("Action", String.valueOf("AddClick"));
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).trackEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    @Analytics
    private void onAddContactSuccess() {
        this.contactAdded = false;
        this.updateFooter();

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
        Map eventParams = new LinkedHashMap();
        eventParams.put("Action", String.valueOf("AddSuccess"));
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).trackEvent("AddContact_Dialogue_Action", eventParams);
        }
    }

    /**
     * Permission is checked again here because the request path can return before it is granted.
     * Nothing happens when there is no meta contact. Name and phone are added only when non-empty.
     */
    private void insertContact() {
        MetaContact metaContact = this.getMetaContact();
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

            // Asks the contacts app to close after saving, so the result returns under
            // ADD_CONTACT.
            intent.putExtra("finishActivityOnSaveCompleted", true);
            this.startActivityForRequest(intent, RequestCode.ADD_CONTACT);
        }

    }

    /**
     * Parsed once and cached. After a contact has been parsed it is never parsed again. An empty
     * or missing meta leaves the cache null, so the next call tries again.
     */
    @Nullable
    private MetaContact getMetaContact() {
        MailMessageContent mailMessage = this.getMailContent();
        if (this.metaContact == null && mailMessage != null) {
            String meta = mailMessage.getMeta();
            if (!TextUtils.isEmpty(meta)) {
                this.metaContact = MetaContact.parse(meta);
            }
        }

        return this.metaContact;
    }

    /**
     * Ads for MSG_BODY are requested before the read event is tracked.
     */
    @Analytics
    private void trackMessageRead(AdsAdapter.AdViewHolder holder) {
        this.requestAds(holder, Advertising.Location.MSG_BODY);

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
        Map eventParams = new LinkedHashMap();
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).trackEvent("ads_readmsg_Action", eventParams);
        }
    }

    private void requestAds(AdsAdapter.AdViewHolder holder, Advertising.Location location) {
        this.dataManager.getAdsManager().tracker(location).trackAdsProviders(holder.getBanner().getCurrentProvider()).open().requestSync();
    }

    /**
     * Visibility is allowed only while this fragment is the active one.
     */
    @Override
    public boolean isAllowed() {
        return this.isActiveFragment();
    }

    private void setLinks(Collection<AttachLink> links) {
        this.attachLinks = links;
    }

    private void setMoneyAttachments(Collection<AttachMoney> moneyAttachments) {
        this.moneyAttachments = moneyAttachments;
    }

    /**
     * Precondition: attachments, attachLinks, cloudAttachments and cloudStockAttachments must be
     * set before this runs, because only moneyAttachments starts as an empty list. Adapter
     * positions follow this order: files, links, cloud, cloud stock, then money. onAttachClick and
     * onAttachLongClick index into that list by position.
     */
    private void updateAttachmentsList() {
        ArrayList items = new ArrayList();
        items.addAll(this.attachments);
        items.addAll(this.attachLinks);
        items.addAll(this.cloudAttachments);
        items.addAll(this.cloudStockAttachments);
        items.addAll(MoneyToViewModelConverter.convert(this.moneyAttachments));
        this.attachAdapter.setItems(items);
    }

    private void showLoadingState() {
        this.attachPanel.setVisibility(8);
        this.errorView.setVisibility(0);
        this.contentContainer.setVisibility(8);
        this.ccRow.setVisibility(8);
        this.emptyView.setVisibility(8);
        this.bottomView.setVisibility(8);
    }

    /**
     * Does nothing until the web view exists. The attach panel is shown only when the message has
     * attachments.
     */
    void showWebView() {
        if (this.webView != null) {
            this.errorView.setVisibility(8);
            if (this.hasAttaches()) {
                this.attachPanel.setVisibility(0);
            } else {
                this.attachPanel.setVisibility(8);
            }

            this.webView.setVisibility(0);
        }
    }

    protected void loadMessage(boolean isClearCache) {
        this.handleAccessEvent(new GetMessageEvent(this, this.headerInfo, isClearCache));
    }

    /**
     * Clicks are ignored while the fragment is detached. Without room in the account folder, the
     * storage dialog is shown instead of the gallery.
     */
    @Override
    public void onAttachClick(int position) {
        if (this.isAdded()) {
            AttachInformation attach = (AttachInformation)this.attachAdapter.getItem(position);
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
            this.handleAccessEvent(new AttachOptionsEvent(this, attach));
        }
    }

    private void openAttachmentGallery(AttachInformation attach, int position) {
        // Precondition: the recycler view uses a LinearLayoutManager, or these casts throw.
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
        intent.setFlags(67174400);
        this.getActivity().overridePendingTransition(0, 0);
        this.startActivityForRequest(intent, RequestCode.ATTACHMENTS_ACTIVITY);
    }

    private AttachPagerAdapter.AttachHolder buildAttachHolder(int position, AttachInformation attach) {
        return new AttachPagerAdapter.AttachHolder(attach, this.buildPreviewInfo(attach, position), true);
    }

    /**
     * Returns null when the item at position has no bound view holder (for example, scrolled off
     * screen) or shows no preview.
     */
    private AttachmentGalleryActivity.PreviewInfo buildPreviewInfo(AttachInformation attach, int position) {
        RecyclerView.ViewHolder holder = MailViewFragment.this.recyclerView.findViewHolderForPosition(position);
        View itemView = holder == null ? null : holder.itemView;
        return (AttachmentGalleryActivity.PreviewInfo)(itemView != null && AttachmentViewHelper.hasPreview(itemView, attach) ? this.buildPreviewInfoFromView(itemView) : null);
    }

    /**
     * The start point and size come from the thumbnail's position in the window. The left, top,
     * right and bottom bounds give the visible part in the thumbnail's own coordinates, so
     * clipping is kept. For example, a 100x100 thumbnail with its top 30 px scrolled away gives
     * top 30 and bottom 100. Precondition: itemView contains an ImageView with id
     * attachment_thumbnail.
     */
    private AttachmentGalleryActivity.PreviewInfo buildPreviewInfoFromView(View itemView) {
        AttachmentGalleryActivity.PreviewInfo previewInfo = new AttachmentGalleryActivity.PreviewInfo();
        ImageView view = (ImageView)itemView.findViewById(R.id.attachment_thumbnail);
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

    /**
     * The OK button only closes the dialog.
     */
    private Dialog showSdCardNotReadyDialog() {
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
        if (file != null && (file.exists() || file.mkdirs())) {
            long maxCacheSize = StorageUtils.getAvailableSize(file);
            // The comparison is strict. With 50 MB free, a 50 MB attachment returns false.
            if (attach.getFileSizeInBytes() < maxCacheSize) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing for a message that is already read.
     */
    public void markAsRead() {
        if (this.headerInfo.isNew()) {
            this.setFlagChecked(false);
            this.handleAccessEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, this.headerInfo.getMailMessageId()));
        }
    }

    private void clearMenuSelection() {
        if (this.adapter != null) {
            this.adapter.getPopupController().dismiss();
        }
    }

    /**
     * Chooses between flag and unflag from the cached header state, not from the server.
     */
    public void toggleFlag() {
        if (this.headerInfo.isFlagged()) {
            this.unflagMessage();
        } else {
            this.flagMessage();
        }
    }

    /**
     * Chooses between read and unread from the cached header state.
     */
    public void toggleReadState() {
        if (this.headerInfo.isNew()) {
            this.markRead();
        } else {
            this.markUnread();
        }
    }

    @Analytics
    private void markUnread() {
        this.handleAccessEvent(new MarkMessageEvent(this, MarkOperation.UNREAD_SET, this.headerInfo.getMailMessageId()));

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsAware();
        Map eventParams = new LinkedHashMap();
        eventParams.put("Action", String.valueOf("MarkUnread"));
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
        eventParams.put("Action", String.valueOf("MarkRead"));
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
        eventParams.put("Action", String.valueOf("MarkUnflag"));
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
        eventParams.put("Action", String.valueOf("MarkFlag"));
        eventParams.put("Thread", String.valueOf(this.isThreadEnabled()));
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).trackEvent("Message_Action", eventParams);
        }
    }

    private View createBubbleView(ViewHolderItem info) {
        BubbleView view = (BubbleView)this.getActivity().getLayoutInflater().inflate(R.layout.bubble_item, null);
        view.setMode(0);
        view.setOnClickListener(new LinkClickListener(info));
        view.setOnLongClickListener(new AttachLongClickListener(info));
        TextView text = (TextView)view.findViewById(R.id.text);
        text.setText(info.getDisplayText());
        ImageView image = (ImageView)view.findViewById(R.id.left_icon);
        AvatarLoader.from(this.application).withName(info.getName()).load(image, info.getEmail(), this.getActivity());
        return view;
    }

    private void showContactInfo(ViewHolderItem info) {
        ContactInfoFragment.ContactInfo contactInfo = new ContactInfoFragment.ContactInfo(info.getEmail(), info.getName(), info.toString());
        this.actionBarController.openContactInfo(contactInfo);
    }

    private void showBubblePopup(View anchor, ViewHolderItem info) {
        BubblePopupWindow window = new BubblePopupWindow(this.getActivity(), info, this);
        window.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Also re-enables the checkbox, so it can be toggled again after the update.
     */
    private void setFlagChecked(boolean flagChecked) {
        this.checkableImage.setChecked(flagChecked);
        this.checkableImage.setEnabled(true);
    }

    @Override
    public void onActionModeStarted() {
        this.updatePadding(true);
    }

    @Override
    public void onActionModeFinished() {
        this.updatePadding(false);
    }

    /**
     * Precondition: the message content must already be loaded, since getMailContent may return
     * null. An empty subject is replaced with the localized placeholder before export.
     */
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        MailMessageContent mailMessage = this.getMailContent();
        String subject = mailMessage.getSubject();
        if (TextUtils.isEmpty(subject)) {
            subject = this.getString(R.string.mailbox_mailmessage_empty_subject);
        }

        return new ExportLoader(this.getAppContext(), this.loader, subject);
    }

    public void onShareLoaded(Loader<String> loader, String data) {
        // The loader is destroyed once its result is shown, so it does not deliver the same result
        // again.
        this.getLoaderManager().destroyLoader(loader.getId());
        Toast.makeText(this.getAppContext(), data, 1).show();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The view tracker saves its state before the superclass writes the bundle.
        this.viewTracker.onSaveState();
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_attach", this.attachInformation);
        outState.putBoolean("menu_visibility", this.isMenuVisible());
        outState.putParcelable("extra_image_loader_state", this.attachPresenter.getImageLoaderState());
    }

    public HeaderInfo<?> getMailHeaderInfo() {
        return this.headerInfo;
    }

    @Nullable
    public MailMessageContent getMailContent() {
        return this.messageContent;
    }

    protected View getContentView() {
        return this.contentView;
    }

    protected LetterView getPrimaryLetterView() {
        return this.bodyLetterView;
    }

    protected LetterView getSecondaryLetterView() {
        return this.fromBlock;
    }

    protected LetterView getTertiaryLetterView() {
        return this.letterView;
    }

    protected WebView getWebView() {
        return this.webView;
    }

    protected View getProgressView() {
        return this.ccDivider;
    }

    protected View getHeaderViewLayout() {
        return this.actionsView;
    }

    private void requestCurrentMessage() {
        this.handleAccessEvent(new UpdateMessageEvent(this, this.headerInfo));
    }
}
