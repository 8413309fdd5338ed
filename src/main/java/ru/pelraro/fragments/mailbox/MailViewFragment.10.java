package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.util.Date;
import java.util.List;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.Locator;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.cmd.database.SelectMailContent;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.TransitionAccessEvent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@SuppressLint("ValidFragment")
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener, AttachmentListAdapter.AttachmentListListener,
        MailItemAdapter.StateListener, MailFooterState.StateListener, MailFragmentCallback,
        SmartReply.SmartReplyListener, ContentVisibility.VisibilityGate, PositionListener, AttachActions,
        BubblePopupWindow.Listener {

    private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private CardListAdapter.Refresher listener;

        MessageScrollListener(@NonNull CardListAdapter.Refresher listener) {
            this.listener = listener;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(final MailMessageContainer v, final int dx, final int dy) {
            listener.refresh();
            // Refreshes on every scroll event and stays registered afterwards.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private CheckableImageView checkableImage;
    private ActionBarHelper actionMenuHelper;
    private TextView subjectView;
    private CardListAdapter adapter;
    private ContentController viewTracker = new ContentController();


    /**
     * Header built from a push notification. Most fields come from the push item; To, Cc and send
     * date are fixed values.
     */
    public static class PushMessageHeaderInfo extends HeaderInfo<NewMailPush> implements HeaderInfo.ThreadMessageCheck {

        private static final long serialVersionUID = 174174591371930818L;

        public PushMessageHeaderInfo() {
        }

        /**
         * The flagged and new state live only in this header, not in the push item; a new push
         * header starts unread and unflagged.
         */
        private boolean mFlagged = false;
        private boolean mIsNew = true;

        public PushMessageHeaderInfo(NewMailPush item) {
            super(item);
        }

        /**
         * Must read in the same order writeToParcel writes: the push item first, then the flagged
         * byte, then the new byte. Reordering either side corrupts both flags.
         */
        private PushMessageHeaderInfo(Parcel in) {
            super((NewMailPush) in.readParcelable(NewMailPush.class.getClassLoader()));
            // Only a byte of exactly 1 reads as true; any other value reads as false.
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
            // Push headers give an empty To but a null Cc, so callers must handle both.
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
            // Push headers have no send date and always return 0.
            return 0;
        }

        @Override
        public void setIsNew(boolean isNew) {
            mIsNew = isNew;
        }

        @Nullable
        @Override
        public HeaderInfo.ThreadMessageCheck getAdditionalThreadInfo() {
            // A push without a thread id reports no thread info; otherwise this header serves as
            // its own thread check.
            return getThreadId() == null ? null : this;
        }

        @Override
        public boolean isThreadHasMultipleMessages() {
            return getItem().isThreadHasMultipleMessages();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // One byte per flag, 1 for true and 0 for false, after the base fields; keep in step
            // with the Parcel constructor.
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
     * Header backed by a stored message. The setters change the wrapped message itself.
     */
    public static class MailMessageHeaderInfo extends HeaderInfo<MailMessage> {

        private static final long serialVersionUID = -6892550589712235810L;

        public MailMessageHeaderInfo(MailMessage item) {
            super(item);
        }

        /**
         * Reads only the message, because writeToParcel adds nothing after the base fields.
         */
        private MailMessageHeaderInfo(Parcel in) {
            super((MailMessage) in.readParcelable(MailMessage.class.getClassLoader()));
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

    /**
     * How an attachment file is turned into an intent. NONE yields null, so callers must handle a
     * null intent.
     */
    private enum AttachmentAction {
        NONE {
            @Override
            Intent perform(AttachmentIntents intents, File file) {
                return null;
            }
        }, SHARE {
            @Override
            Intent perform(AttachmentIntents intents, File file) {
                return intents.share(file);
            }
        }, OPEN {
            @Override
            Intent perform(AttachmentIntents intents, File file) {
                return intents.open(file);
            }
        };

        abstract Intent perform(AttachmentIntents intents, File file);
    }

    /**
     * Builds the fragment and its arguments. The one-argument form creates a non-primary fragment.
     */
    private static final class FragmentFactory {

        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
            return newInstance(headerInfo, false);
        }

        private static MailViewFragment newInstance(HeaderInfo<?> headerInfo, boolean isPrimary) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("extra_mail_header_info", headerInfo);
            arguments.putBoolean("extra_is_primary_fragment", isPrimary);
            MailViewFragment fragment = createFragment(headerInfo);
            fragment.setArguments(arguments);
            return fragment;
        }

        private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
            // A header whose folder id is exactly 500000 gets a MailHeaderFromToFragment; any
            // other id, or a null header, gets a plain MailViewFragment. Both receive the same
            // arguments bundle.
            return (headerInfo != null && headerInfo.getFolderId() == 500000L ? new MailHeaderFromToFragment() : new MailViewFragment());
        }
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
            List<MailMessage> messages = getDataManagerOrThrow()
                    .getMessagesLoader().getFromCache(mMailHeader.getFolderId())
                    .withAccessCallBack(accessCallBack).load();
            MailViewFragment fragment = getFragmentOrThrow();
            
            // Takes the first cached message with a matching id. If none matches, the header is
            // left unchanged, yet the event still completes.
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
            // State is applied, and the event marked logically complete, only while the fragment
            // is still attached.
            if (fragment != null && fragment.isAdded()) {
                fragment.applyState(State.ACCESS_DENIED);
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

    /**
     * Applies a mark operation to a single message by id.
     */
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
            Editor editor = getDataManagerOrThrow().getMailManager().edit(mMessageId).withCompleteListener(this).withAccessCallBack(accessCallBack);
            editor.mark(mMarkMethod);
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    /**
     * Loads the formatted HTML content of the message and reports start, result or denied access
     * through MailFragmentCallback.
     */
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
            CommonDataManager mailsManager = getDataManagerOrThrow();
            mailsManager.getMailMessage(accessCallBack, mHeaderInfo, this, RequestInitiator.MANUAL,
                    new SelectMailContent.ContentType[]{SelectMailContent.ContentType.FORMATTED_HTML});
            // The load-started callback is queued after the request has been issued, not before.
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
            // Without the password dialog, the fragment is told access was denied and the event is
            // marked logically complete, instead of running the base handling.
            if (mShowPasswordDialog) {
                super.onFolderAccessDenied(accessCallBack, folder);
            } else {
                handleAction(new OnFolderAccessDeniedPending());
                setIsLogicallyComplete(true);
            }
        }

        @Override
        public void onAttach(AccessibleFragment fragment) {
            // The fragment passed in must also be a Fragment, and getFragmentAsInterface requires
            // a MailFragmentCallback; otherwise the casts throw ClassCastException.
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
            // Completion is forwarded only once the event is already logically complete; otherwise
            // this callback does nothing.
            if (isLogicallyComplete()) {
                handleAction(new OnGetMessageCompletePending(cmd, topBannersContent, bottomBannersContent));
            }
        }

        private class OnGetMessageStartedPending implements SerializableRunnable {
            private static final long serialVersionUID = 2237817037150862987L;

            @Override
            public void run() {
                getFragmentAsInterface(getFragment()).onMessageLoadStarted();
            }
        }

        private class OnGetMessageCompletePending implements SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;

            /**
             * Not serialized; see readObject.
             */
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
             * takes the failure branch in run() and reports onMessageLoadFailed.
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
                    // Top banners reach the fragment only when a data manager exists, the ad block
                    // setting is enabled and isAdBlockOn is true; otherwise null is passed. Bottom
                    // banners are always passed through.
                    getFragmentAsInterface(getFragment()).onMessageLoaded(cmd,
                            (dataManager != null && configLocator.getSettings().isMsgBodyAdBlockEnabled()
                                    && BaseSettingsActivity.isAdBlockOn(getAppContext())) ? mTopBannersContent : null,
                            mBottomBannersContent);
                } else {
                    getFragmentAsInterface(getFragment()).onMessageLoadFailed();
                }
                // Runs in both branches, so the event ends whether the load succeeded or failed.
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

    private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {

        private static final long serialVersionUID = -7373053558497504154L;

        SaveAttachmentEvent(MailViewFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            // Base access runs first; if it throws, the file browser is never started and the
            // event does not complete.
            super.access(accessCallBack);
            MailViewFragment fragment = getFragmentOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            intent.putExtra("extra_only_folder", true);
            // The result comes back under RequestCode.SAVE_ATTACHMENT.
            fragment.startForResult(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(com.my.mail.R.anim.open_up_activity,
                    com.my.mail.R.anim.close_up_activity);
            onEventComplete();
        }
    }

    private static class ScriptAppendCommand extends MailCommand {

        public ScriptAppendCommand(String id) {
            super(id);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // Runs on the executor the context returns for "COMPUTATION" rather than the default
            // one.
            return context.getSingleCommandExecutor("COMPUTATION");
        }

        @Nullable
        @Override
        protected Object onExecute(CommandContext context) {
            return appendPageScripts(context);
        }

        @Nullable
        protected String appendPageScripts(CommandContext context) {
            // The command's params must be a String, otherwise the cast throws.
            return MessageRenderJsBridge.appendScripts((String) getParams());
        }
    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A listener built with a null attachment ignores clicks.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

}
