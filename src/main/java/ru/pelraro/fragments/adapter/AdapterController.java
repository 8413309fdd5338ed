/*
 * Banner loading waits on two inputs. setBannersSource and a data change of the messages adapter
 * each call loadBanners, which goes on only when a source is set and the list has items, and only
 * once per controller. The load goes through the ads manager with this controller as the
 * completion listener. onSingleComplete passes the banners content to every listener added with
 * setOnBannersContentListener. The other setters and the quick action set only hold what they are
 * given.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.SingleCommandListener;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Ties the adapters of a mail list together: once the list has a banners source and messages, it
 * loads the list's banners and hands them to its content listeners in the order they were set; it
 * keeps the rows whose quick actions are open and the listeners of the rows' gestures.
 */
@LogConfig(logLevel = Level.D, logTag = "AdapterController")
public class AdapterController implements SingleCommandListener {

    private static final Log LOG = Log.getLog(AdapterController.class);

    /**
     * A list, not a single field: each setOnBannersContentListener call adds one more listener,
     * and a listener added twice is called twice.
     */
    private final List<OnBannersContentListener> contentListeners = new ArrayList<>();
    /**
     * A set, so adding the same item twice keeps one entry, and one removal drops it.
     */
    private final Set<QuickActionsAdapter.QuickActionItem> quickActionItems = new HashSet<>();
    private BaseMailMessagesAdapter<?, ?> messagesAdapter;
    private BannersSource bannersSource;
    /**
     * Set before the load starts and never reset here, so banners are requested at most once in
     * the controller's life.
     */
    private boolean bannersRequested;
    private QuickActionsAdapter quickActionsAdapter;
    private BannerListener bannerListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemSwipeListener onItemSwipeListener;
    private OnItemDismissListener onItemDismissListener;
    private OnItemBindListener onItemBindListener;

    public void setMessagesAdapter(BaseMailMessagesAdapter<?, ?> adapter) {
        messagesAdapter = adapter;
        // Only onChanged is overridden, so notifications of item ranges do not start a banner
        // load.
        messagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadBanners();
            }
        });
    }

    public void setBannersSource(BannersSource source) {
        // setMessagesAdapter must come first, because loadBanners reads the messages adapter's
        // item count once a source is set.
        bannersSource = source;
        loadBanners();
    }

    private void loadBanners() {
        // Example: a source set while the list is empty returns here, and the first onChanged with
        // items then starts the load.
        if (bannersSource == null || bannersRequested || messagesAdapter.getItemCount() == 0) {
            return;
        }
        // Marked before the call, so an onChanged during the load does not start a second one; it
        // stays set even when an AccessibilityException is caught below.
        bannersRequested = true;
        try {
            // Requests the banners for the mail list location, skipping the authorized access
            // check; completion comes to onSingleComplete.
            CommonDataManager.from(messagesAdapter.getContext()).getAdsManager()
                    .refresh(new BannersAdvertisingContentInfo(Advertising.Location.MAILLIST))
                    .withSingleCommandCompleteListener(this).withoutAuthorizedAccessCheck().load();
        } catch (AccessibilityException e) {
            LOG.w("Banners not loaded", e);
        }
    }

    @Override
    public <T> void onSingleComplete(MailCommand<?, T> command, T result) {
        // Results of other types are ignored.
        if (result instanceof AsyncDbHandler.CommonResponse) {
            BannersContent content = (BannersContent) ((AsyncDbHandler.CommonResponse) result).getItem();
            // A response with a null item reaches no listener.
            if (content != null) {
                for (OnBannersContentListener listener : contentListeners) {
                    listener.onContentLoaded(content);
                }
            }
        }
    }

    public void setOnBannersContentListener(OnBannersContentListener listener) {
        // Adds rather than replaces; listeners are never removed here.
        contentListeners.add(listener);
    }

    public void setQuickActionsAdapter(QuickActionsAdapter adapter) {
        quickActionsAdapter = adapter;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        onItemSwipeListener = listener;
    }

    public void setOnItemDismissListener(OnItemDismissListener listener) {
        onItemDismissListener = listener;
    }

    public void setOnItemBindListener(OnItemBindListener listener) {
        onItemBindListener = listener;
    }

    public void addQuickActionItem(QuickActionsAdapter.QuickActionItem item) {
        quickActionItems.add(item);
    }

    public void removeQuickActionItem(QuickActionsAdapter.QuickActionItem item) {
        quickActionItems.remove(item);
    }

    /**
     * The banners of a list and the mapper that places them.
     */
    public static class BannersSource {
        private final BannersPositionsMapper mapper;
        private final BannersAdapter bannersAdapter;

        public BannersSource(BannersPositionsMapper mapper, BannersAdapter bannersAdapter) {
            this.mapper = mapper;
            this.bannersAdapter = bannersAdapter;
        }
    }

    public interface OnBannersContentListener {
        void onContentLoaded(BannersContent content);
    }

    public interface OnItemClickListener {
    }

    public interface OnItemLongClickListener {
    }

    public interface OnItemSwipeListener {
    }

    public interface OnItemDismissListener {
    }

    public interface OnItemBindListener {
    }
}
