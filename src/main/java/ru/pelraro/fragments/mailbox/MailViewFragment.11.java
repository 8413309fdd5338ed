package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.bridelio.android.view.web.BaseWebView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Date;
import ru.pelraro.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.fragments.adapter.AttachmentListAdapter;
import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.fragments.adapter.MailItemAdapter;
import ru.pelraro.fragments.view.BubblePopupWindow;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.GetMoreCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.DbResultHelper;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailMessageId;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachmentIntents;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.dialog.DialogManager;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MenuItem.OnMenuItemClickListener, BaseWebView.ActionModeListener, AttachmentListAdapter.AttachmentListListener,
        MailItemAdapter.MailItemListener, MailFooterState.FooterListener, MailFragmentCallback, SmartReplyEvent.SmartReplyListener, SortedHeaderContainer.VisibilityGate, PositionListener,
        AttachActions, BubblePopupWindow.Callback {

    private static final Log LOG = Log.getLog(MailViewFragment.class);
    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadMessage(false);
        }
    };
    private CheckableImageView checkableImage;
    private TextView subjectView;
    private View attachPanel;
    private View contentView;
    private View emptyView;
    private View bottomView;
    private View footerView;
    private ActionBarHelper actionMenuHelper;
    private DialogManager dialog;
    private CardListAdapter adapter;
    private SortedHeaderContainer<AdPlacement> adBarHolder;
    /**
     * The footer starts disabled until a state is assigned.
     */
    private MailFooterState footerState = MailFooterState.DISABLED;
    private ContentController viewTracker = new ContentController();
    /**
     * Posted to force a redraw of the message WebView.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            getWebView().invalidate();
        }
    };

    private static class MessageScrollListener implements ScrollRegistry.OnScrollListener {

        @NonNull
        private CardListAdapter.ScrollCallback listener;

        MessageScrollListener(@NonNull CardListAdapter.ScrollCallback aListener) {
            listener = aListener;
        }

        /**
         * Always answers LISTENING, so the listener stays registered and is told of every scroll.
         * The deltas are not used.
         */
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer aTarget, int dx, int dy) {
            listener.onScrolled();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    /**
     * Appends the render scripts to the message html on the computation executor.
     */
    private static class AppendScriptsCommand extends MailCommand {
        @Override
        @Nullable
        protected Object onExecute(ExecutorSelector selector) {
            return appendScripts(selector);
        }

        public AppendScriptsCommand(String html) {
            super(html);
        }

        /**
         * Runs on the single executor named "COMPUTATION", keeping script appending off the
         * calling thread.
         */
        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            return selector.getSingleCommandExecutor("COMPUTATION");
        }

        @Nullable
        protected String appendScripts(ExecutorSelector selector) {
            // The command's params must be the message HTML string, or the cast throws
            // ClassCastException.
            return MessageRenderJsBridge.appendScripts((String) getParams());
        }
    }

    public static class PlainHeaderInfo
            extends HeaderInfo<Parcelable> {
        /**
         * Fixed so that serialized instances stay readable across builds, since the class
         * implements Serializable.
         */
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

        /**
         * Fields are read in exactly the order writeToParcel writes them. Any field added, removed
         * or reordered must change both methods together, or every later field is read from the
         * wrong bytes.
         */
        public PlainHeaderInfo(Parcel in) {
            mId = in.readString();
            mSubject = in.readString();
            mFrom = in.readString();
            mTo = in.readString();
            mCC = in.readString();
            mDate = new Date(in.readLong());
            mAttachCount = in.readInt();
            // Booleans travel as one byte each, with 1 for true and 0 for false. Any other byte
            // value reads as false.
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
            // Returns a copy so callers cannot mutate the stored date. This throws if no date has
            // been set.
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

        /**
         * Stores a copy, so a later change to the caller's Date does not alter this header. A null
         * argument throws NullPointerException.
         */
        public void setmDate(Date mDate) {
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

        /**
         * The date must be non-null here, so an instance built with the no-argument constructor
         * can only be parcelled after setmDate. The base item is neither written nor read, so it
         * never survives a parcel round trip.
         */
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
            // Sorts in descending order of message id, because the other id is compared against
            // this one. For ids "a" and "b", "b" comes first. A null id on either side throws
            // NullPointerException.
            return another.getMailMessageId().compareTo(getMailMessageId());
        }

        /**
         * Builds an intent whose action comes from a string resource. The header itself travels as
         * a Parcelable extra, and the launch runs without animation.
         */
        public Intent getViewActivityIntent(Context context) {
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
     * Mixes two sources. Subject, addresses, dates and attachment count come from the message
     * content. Category, flag, new state, folder, account and thread come from the wrapped header,
     * and the setters write through to that header.
     */
    private static class MessageContentHeaderInfo extends HeaderInfo<MailMessageContent> {
        private static final long serialVersionUID = 9167858362537254539L;

        private HeaderInfo<?> mMailHeader;

        MessageContentHeaderInfo(MailMessageContent aItem, HeaderInfo<?> header) {
            super(aItem);
            mMailHeader = header;
        }

        /**
         * Reads the item first and then the wrapped header, matching writeToParcel, where super
         * writes the item before the header is appended.
         */
        private MessageContentHeaderInfo(Parcel source) {
            super(source.<MailMessageContent>readParcelable(MailMessageContent.class.getClassLoader()));
            mMailHeader = (HeaderInfo<?>) source.readParcelable(HeaderInfo.class.getClassLoader());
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

    private static class SaveAttachmentEvent extends PermissionCheckEvent<MailViewFragment> {
        private static final long serialVersionUID = -7373053558497504154L;

        SaveAttachmentEvent(MailViewFragment aFragment) {
            super(aFragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The base access runs before the file browser is launched.
            super.access(holder);
            MailViewFragment fragment = getFragmentOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            // Asks the browser to let the user pick a folder as the save target.
            intent.putExtra("extra_only_folder", true);
            fragment.startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(com.my.mail.R.anim.open_up_activity,
                    com.my.mail.R.anim.close_up_activity);
            // The event completes as soon as the browser is started. The chosen folder arrives
            // later through the activity result with RequestCode.SAVE_ATTACHMENT.
            onEventComplete();
        }
    }

    private static class RefreshAttachLinksEvent extends FragmentAccessEvent<MailViewFragment> {

        protected RefreshAttachLinksEvent(MailViewFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The base access is not called first here, unlike in SaveAttachmentEvent.
            getDataManagerOrThrow().refreshAttachLinks(holder, getFragmentOrThrow().getMailContent(), this);
        }

        @Override
        public void onComplete(MailViewFragment fragment, MailCommand command) {
            super.onComplete(fragment, command);
            Object result = command.getResult();
            // Links are applied only for a GetMoreCommand with an OK status. Any other command or
            // a failed result leaves the current links and attachment list untouched.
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
         * A weak reference lets the fragment be collected while the WebView still holds this
         * client. After collection, or after clearFragment, the callbacks do nothing
         * fragment-related.
         */
        private final WeakReference<MailViewFragment> fragmentRef;

        private PdfPrintWebViewClient(MailViewFragment fragment) {
            fragmentRef = new WeakReference<MailViewFragment>(fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        /**
         * Printing starts only once the page has finished loading, so the print adapter sees the
         * rendered message. createPrintDocumentAdapter needs API 19, hence the KitKat target.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LOG.d("PdfPrintWebViewClient onPageFinished");
            final MailViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.startPrint(view.createPrintDocumentAdapter());
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse result = null;
            // Only the print logo is served from the app's assets. Every other URL falls through
            // to the WebView's default loading.
            if (url.endsWith("print_logo.png")) {
                try {
                    InputStream is = getFragmentContext().getAssets().open("print_logo.png");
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

    private final class PreviousClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks arriving while the fragment is not attached to an activity are ignored.
            if (getActivity() != null) {
                toggleFlag();
            }
        }
    }

    private final class NextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                toggleReadState();
            }
        }
    }

    private class AttachClickListener implements View.OnClickListener {

        private final Attach attach;

        AttachClickListener(Attach item) {
            attach = item;
        }

        @Override
        public void onClick(View view) {
            // A listener built with a null attachment ignores clicks.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    private enum AttachmentAction {
        NONE {
            @Override
            Intent perform(AttachmentIntents attachmentIntents, File file) {
                return null;
            }
        },
        SHARE {
            @Override
            Intent perform(AttachmentIntents attachmentIntents, File file) {
                return attachmentIntents.createShareIntent(file);
            }
        },
        OPEN {
            @Override
            Intent perform(AttachmentIntents attachmentIntents, File file) {
                return attachmentIntents.createOpenIntent(file);
            }
        },;

        abstract Intent perform(AttachmentIntents intents, File file);
    }

    private static final class FragmentFactory {

        private static MailViewFragment newInstance(HeaderInfo<?> aData) {
            return newInstance(aData, false);
        }

        /**
         * Arguments are attached before the fragment is returned, so it can read the header and
         * primary flag from its arguments once created. The key matches the one used in
         * getViewActivityIntent.
         */
        private static MailViewFragment newInstance(HeaderInfo<?> aData, boolean primary) {
            Bundle args = new Bundle();
            args.putParcelable("extra_mail_header_info", aData);
            args.putBoolean("extra_is_primary_fragment", primary);
            MailViewFragment fragment = createFragment(aData);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * A null header falls through to the plain MailViewFragment.
         */
        private static MailViewFragment createFragment(HeaderInfo<?> aData) {
            // folder 500000 holds offline search results
            final boolean isOfflineSearchFolder = aData != null && aData.getFolderId() == 500000L;
            if (isOfflineSearchFolder) {
                return new MailHeaderFromToFragment();
            }
            return new MailViewFragment();
        }
    }

    static class AdSlot {
        private final boolean hidden;

        /**
         * The stored flag is the negation of the argument, so isHidden() returns false when true
         * is passed. Passing null throws NullPointerException on unboxing.
         */
        AdSlot(Boolean hidden) {
            this.hidden = !hidden;
        }

        public String getBannerKey(String adSlot) {
            return "banner";
        }

        public boolean isHidden() {
            return hidden;
        }
    }

}
