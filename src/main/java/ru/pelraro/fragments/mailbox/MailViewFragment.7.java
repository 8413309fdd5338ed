package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.MailApplication;
import ru.pelraro.StorageConfig;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.EmptyContextWrapper;
import ru.pelraro.ctrl.dialogs.EntityAction;
import ru.pelraro.ctrl.dialogs.EntityActionDialog;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AdvertisingListener;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.fragments.utils.FragmentUtils;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.fragments.view.SmartReplyView;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.dialog.DialogManager;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.sharing.ShareHelper;

/**
 * Screen for one mail message. It loads content through loader id 7, hosts the footer ad bar
 * (adBarHolder), and handles reply, forward, archive, print, and saving attachments.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
        LoaderManager.LoaderCallbacks, MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener,
        AttachmentListAdapter.AttachmentListListener, MailItemAdapter.MailItemListener,
        MailFooterState.Callback, MailFragmentCallback, SmartReplyEvent.SmartReplyListener,
        SortedHeaderContainer.VisibilityGate, PositionListener, AttachActions,
        BubblePopupWindow.Callback {

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    /**
     * Keys identifying the items placed in adBarHolder. The presence of SMART_REPLY is what marks
     * smart reply as enabled.
     */
    enum AdPlacement {
        SMART_REPLY, CARD, DFP_AD_BAR, BOTTOM_AD_BAR;
    }

    private CheckableImageView checkableImageView;
    private View primaryPanel;
    private View secondaryPanel;
    private HeaderInfo<?> headerInfo;

    private CardListAdapter adapter;
    private CommonDataManager dataManager;
    private MailApplication application;
    private FragmentUtils adHelper;
    private ActionBarHelper actionBarHelper;
    private ActionBarHelper.Controller actionBarController;
    private DialogManager dialogManager;

    private MailFooterView adsLayout;

    private SortedHeaderContainer<AdPlacement> adBarHolder;
    private MailMessageContainer messageContainer;
    private ContentController viewTracker = new ContentController();
    private @Nullable AnalyticsEventListener analyticsListener;
    private ShareHelper loader;

    private AttachClickHolder clickHandler = new AttachClickHolder();

    /**
     * Banners sit inside adBarHolder, so their visible rect is computed by that container.
     */
    private class AdBannerPlacement extends AdvertisingPlacement {
        AdBannerPlacement(Context context, Advertising.Location location, AdvertisingListener listener) {
            super(context, location, listener);
        }

        @Override
        void applyItemRect(BannersAdapter.BannerHolder itemHolder, RectF rect) {
            adBarHolder.computeVisibleRect(itemHolder.itemView, rect);
        }
    }

    /**
     * Forwards every scroll of the message container to the card list. Returning LISTENING keeps
     * the listener registered.
     */
    private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private final CardListAdapter.OnContainerScrollListener listener;

        MessageScrollListener(@NonNull CardListAdapter.OnContainerScrollListener listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer view, int l, int t) {
            listener.onContainerScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }


    private int attachCount = 0;
    private AttachInformation attachInformation = null;


    /**
     * Opens the folder picker once the permission check in super.access passes. If that check or
     * getFragmentOrThrow throws, nothing is launched and onEventComplete is not reached.
     */
    private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {

        private static final long serialVersionUID = -7373053558497504154L;

        SaveAttachmentEvent(MailViewFragment mailViewFragment) {
            super(mailViewFragment);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            super.access(callBackHolder);
            MailViewFragment target = getFragmentOrThrow();
            Intent intent = new Intent(target.getActivity(), MailFileBrowserActivity.class);
            intent.putExtra("extra_only_folder", true);
            target.startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT);
            target.getActivity().overridePendingTransition(
                    R.anim.open_up_activity, R.anim.close_up_activity);
            onEventComplete();
        }
    }

    private AttachActionHolder attachClickActions = new AttachActionHolder();

    /**
     * Chooses who receives the folder chosen for a SAVE_ATTACHMENT result. setAttachAction
     * switches to saving one given attachment. reset goes back to the default handler.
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

    /**
     * NONE yields a null intent, so callers of perform must handle null.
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


    /**
     * Prepares the download directory and saves the mail only after the permission check passes.
     * onEventComplete is reached only if neither step throws.
     */
    private static class DownloadDirectoryEvent extends PermissionCheckEvent<MailViewFragment> {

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


    /**
     * Holds the click listener used by the retry snackbar. By default retry saves all attachments
     * to the cloud. setAttachListener narrows it to a single attachment until resetClickListener
     * is called.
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

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // With a null attach the retry click does nothing.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private class DefaultClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveAttachmentsToCloud();
        }
    }

    // Creates MailViewFragment instances with their arguments.
    private static final class FragmentFactory {

        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
            return newInstance(headerInfo, false);
        }

        /**
         * The header and the primary flag travel as arguments. newInstance(HeaderInfo) passes
         * false for the flag.
         */
        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimaryFragment) {
            final Bundle args = new Bundle();
            args.putParcelable("extra_mail_header_info", headerInfo);
            args.putBoolean("extra_is_primary_fragment", isPrimaryFragment);
            final MailViewFragment fragment = createFragment(headerInfo);
            fragment.setArguments(args);

            return fragment;
        }


        /**
         * Only a header in folder 500000L gets MailHeaderFromToFragment. A null header or any
         * other folder gets a plain MailViewFragment. The caller sets the arguments afterwards, so
         * both kinds receive the same extras.
         */
        private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
            if (headerInfo == null
                    || headerInfo.getFolderId() != 500000L) {
                return new MailViewFragment();
            }
            return new MailHeaderFromToFragment();
        }
    }

    @Analytics
    private void archiveMessage() {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state. In that case the dialog is not restored if the activity is recreated.
        EntityActionDialog dialog = MoveCompleteDialog
                .newInstance(500009L, new EditorFactory.MailsEditorFactory(headerInfo.getMailMessageId()),
                        new MailsUndoStringProvider(1));
        dialog.setActionCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
        getFragmentManager().beginTransaction().add(dialog, "MoveCompleteDialog").commitAllowingStateLoss();
        ContextWrapper contextWrapper;
        // Analytics are sent only while the fragment is attached. EmptyContextWrapper marks the
        // detached case, and the event is dropped.
        if (isAdded()) {
            contextWrapper = getActivity();
        } else {
            contextWrapper = new EmptyContextWrapper();
        }
        // LinkedHashMap keeps the parameters in insertion order: Action, then Thread.
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("Action", String.valueOf("Archive"));
        data.put("Thread", String.valueOf(isThreadEnabled()));
        if (!(contextWrapper instanceof EmptyContextWrapper)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
        }
    }

    private Context getAppContext() {
        return application;
    }

    @Analytics
    private void printMessage() {
        dataManager.submitRequest(new SelectMailContent(application,
                new SelectMailContent.Params(getMessageId(), dataManager
                        .getMailboxContext().getProfile().getLogin(), SelectMailContent.ContentType.HTML)),
                shareCommand);
        ContextWrapper contextWrapper;
        if (isAdded()) {
            contextWrapper = getActivity();
        } else {
            contextWrapper = new EmptyContextWrapper();
        }
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("Action", String.valueOf("Print"));
        data.put("Thread", String.valueOf(isThreadEnabled()));
        if (!(contextWrapper instanceof EmptyContextWrapper)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
        }
    }

    @Analytics
    public void unsubscribeMail() {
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
        data.put("Action", String.valueOf("Unsubscribe"));
        data.put("Thread", String.valueOf(isThreadEnabled()));
        if (!(contextWrapper instanceof EmptyContextWrapper)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
        }
    }

    private boolean isDirectoryReady(File downloadDir) {
        return downloadDir.exists() && downloadDir.isDirectory();
    }

    /**
     * File.mkdir creates only the last path segment, so it fails when a parent is missing. The
     * second isDirectoryReady check decides, not mkdir's return value. A directory that already
     * exists skips mkdir entirely.
     */
    private void ensureDownloadDirectory() {
        final File downloadDir = StorageConfig.from(getAppContext()).getDownloadDirectory();
        if (!isDirectoryReady(downloadDir) && !downloadDir.mkdir()) {
            LOG.w("Cant create directory " + downloadDir);
        }
        if (isDirectoryReady(downloadDir)) {
            // The HTML content is handed to saveCommand, unlike printMessage, which uses
            // shareCommand.
            dataManager.submitRequest(new SelectMailContent(application,
                    new SelectMailContent.Params(getMessageId(), dataManager.getMailboxContext()
                            .getProfile().getLogin(), SelectMailContent.ContentType.HTML)), saveCommand);
        } else {
            final String downloadDirPath = downloadDir.getAbsolutePath();
            LOG.e(downloadDirPath + " - directory not exist");
            String message = getAppContext().getString(R.string.directory_not_exist, downloadDirPath);
            Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loader id 7 must stay the same in initContentLoader, restartContentLoader and
     * isContentLoaderActive, or they stop referring to the same loader.
     */
    private void initContentLoader() {
        getLoaderManager().initLoader(7, null, this);
    }

    private void restartContentLoader() {
        getLoaderManager().restartLoader(7, null, this);
    }

    private boolean isContentLoaderActive() {
        return getLoaderManager().getLoader(7) != null;
    }

    /**
     * restartLoader drops any existing loader with id 7 and starts a fresh load, even if content
     * is already loaded.
     */
    public void startPrint(PrintDocumentAdapter printDocumentAdapter) {
        loader = new ShareHelper(getActivity(), printDocumentAdapter);
        restartContentLoader();
    }

    /**
     * False while the mail content is not loaded. True needs at least two recipients.
     */
    public boolean hasMultipleRecipients() {
        return getMailContent() != null && getMailContent().getRecipientsCount() > 1;
    }

    /**
     * Needs headerInfo to be set. Returns false for folder ids 950L, 500002L, 500001L and -1L, and
     * for any outbox folder.
     */
    private boolean isRegularFolder() {
        final long folderId = headerInfo.getFolderId();
        return folderId != 950L &&
                folderId != 500002L &&
                folderId != 500001L &&
                folderId != -1L &&
                !MailBoxFolder.isOutbox(folderId);
    }

    @Keep
    private boolean isThreadEnabled() {
        return SettingsActivity.isThreadModeEnabled(getActivity());
    }

    /**
     * The smart reply counts as enabled once onSmartReplies has added its item to the ad bar.
     */
    private boolean isSmartReplyEnabled() {
        return adBarHolder.containsItem(AdPlacement.SMART_REPLY);
    }

    /**
     * True only when the smart reply item is in the ad bar, an analytics listener is set, and the
     * recorded "shown" event carries this message's id. A shown event left over from another
     * message does not count.
     */
    private boolean wasSmartReplyShown() {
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
        // Reports whether the smart reply had been seen, before the editor opens.
        trackReplyWithoutSmartReply(wasSmartReplyShown());
        final Intent intent = WriteActivity.createIntent(getString(R.string.action_reply));
        intent.putExtra("reply_all", false);
        // The Parcelable cast selects the putExtra(String, Parcelable) overload.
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
        data.put("Action", String.valueOf("Reply"));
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
        // Only reply-all passes the current folder id to the editor.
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
        data.put("Action", String.valueOf("replyAll"));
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
        data.put("Action", String.valueOf("Forward"));
        data.put("Thread", String.valueOf(isThreadEnabled()));
        if (!(contextWrapper instanceof EmptyContextWrapper)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
        }
    }

    @Analytics
    public void redirect() {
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
        data.put("Action", String.valueOf("Redirect"));
        data.put("Thread", String.valueOf(isThreadEnabled()));
        if (!(contextWrapper instanceof EmptyContextWrapper)) {
            AnalyticsTracker.from(contextWrapper).trackEvent("Message_Action", data);
        }
    }

    private NewMailParameters buildNewMailParameters() {
        return new NewMailParameters.Builder().setHeaderInfo(getHeaderInfo()).build();
    }

    /**
     * Captures the smart reply state at the moment of the call. Reply paths pass false;
     * onSmartReplySelected passes true.
     */
    private SmartReplyFragmentParams buildSmartReplyParams(boolean smartReplySelected) {
        return new SmartReplyFragmentParams.Builder()
                .setSmartReplyEnabled(isSmartReplyEnabled())
                .setSmartReplyShown(wasSmartReplyShown())
                .setSmartReplySelected(smartReplySelected)
                .build();
    }

    @Override
    public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED and RESULT_OK get specific handling. Any other result code skips
        // both switches but still reaches super and handleResultData below.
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
                case ADD_CONTACT:
                    // A cancelled add-contact flow dispatches the address book permission check
                    // again.
                    dispatchAccessEvent(new AddressBookCheckEvent(this));
                    break;
            }
        }
        if (reloadRequested) {
            switch (requestCode) {
                case SAVE_ATTACHMENT:
                    // The folder picked in MailFileBrowserActivity goes to whichever action
                    // AttachActionHolder holds now: the hit-test default, or an AttachSaveCallback
                    // for one attachment.
                    String path = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
                    attachClickActions.getAction().handle(path);
                    break;
                case UNSUBSCRIBE_MAIL:
                    updateFooter();
                    break;
                case ADD_CONTACT:
                    onAddContactSuccess();
                    break;
            }
        }

        // Runs for every result, after the request-specific handling above.
        super.onActivityResult(requestCode, resultCode, data);
        handleResultData(data);

    }

    private void showRetrySnackbar() {
        // The plural form follows the attachment count of the loaded content. This requires
        // getMailContent to be non-null here.
        final String text = getResources()
                .getQuantityString(R.plurals.save_to_cloud_unable_to_upload, getMailContent().getAttachCount());
        final Snackbar snackbar = Snackbar.make(
                getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                text, Snackbar.LENGTH_SHORT);
        // The retry action reuses whatever listener AttachClickHolder currently holds.
        snackbar.setAction(getString(R.string.retry), clickHandler.getClickListener());
        snackbar.show();
    }

    private void updateFooter() {
        // The footer state is recomputed only for the active fragment with loaded content. The
        // container is re-set as footer in every case.
        if (isActiveFragment() && getMailContent() != null) {
            footerState = getFooterState();
            footerState.apply(getContext(), headerInfo.getFrom(), getMetaContact(), this, adBarHolder);
        }
        messageContainer.setFooter(adBarHolder.getContainer());
    }

    @Override
    public MailFooterView createInfoView(MailInfo mailInfo, View.OnClickListener onClickListener) {
        // The footer view is created once and rebound with new data on later calls.
        if (adsLayout == null) {
            adsLayout = new MailFooterView(getContext());
        }
        adsLayout.bind(mailInfo, onClickListener);
        return adsLayout;
    }

    /**
     * Dispatches the smart reply request only when content is loaded, the feature is supported,
     * and the message is marked for smart reply.
     */
    private void attachSmartReplyIfNeeded() {
        final MailMessageContent content = getMailContent();
        if (content != null) {
            if (isSmartReplySupported(content)) {
                dispatchAccessEvent(new SmartReplyEvent(this, content.getId()));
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
        return dataManager.isFeatureSupported(MailFeature.SMART_REPLY, getAppContext()) && content.isSmartReply();
    }

    /**
     * The footer is set again after the item is added and the padding changed, so the container
     * picks up the new state.
     */
    @Override
    public void onSmartReplies(List<String> smartReplies) {
        View smartReplyView = createSmartReplyView(smartReplies);
        adBarHolder.addItem(smartReplyView, AdPlacement.SMART_REPLY);
        adBarHolder.setBottomPadding(getAdBarOffset());
        messageContainer.setFooter(adBarHolder.getContainer());
    }

    private View createSmartReplyView(List<String> smartReplies) {
        // Inflating with a null parent means the layout_ attributes on the root of
        // smart_reply_view are not applied.
        final View result = getLayoutInflater(null).inflate(R.layout.smart_reply_view, null);
        final SmartReplyView recyclerView = (SmartReplyView) result.findViewById(R.id.smart_reply_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each smart reply string becomes one item. This fragment receives the clicks.
        recyclerView.setAdapter(new AttachmentListAdapter(smartReplies, this));
        return result;
    }

    @Override
    @Analytics
    public void onSmartReplySelected(String smartReply) {
        final SmartReplyFragmentParams smartReplyParams = buildSmartReplyParams(true);
        // The editor opens with the chosen smart reply text already in the body.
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
    public void onDismissClicked() {
        onAddContactClick();
    }

    private void initAdView() {
        dfpBanner = new DfpBannerHolder(this.getActivity(), new PublisherAdView(this.getActivity()));
    }

    /**
     * No banner request is dispatched when the content holds no message banner.
     */
    private void showBanner(BannersContent content) {
        AdvertisingBanner banner = findMessageBanner(content);
        if (banner != null) {
            dispatchAccessEvent(new AdsParametersEvent(this, banner));
        }
    }
}
