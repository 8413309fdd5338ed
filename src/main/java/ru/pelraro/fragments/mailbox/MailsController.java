/*
 * Wires one folder's header list. The mail-row adapter sits inside a banners wrapper and an
 * endless wrapper that asks for more headers. The controller itself serves as the decor, callback,
 * refresh and click listener that the shared header logic expects. showFolder creates a header
 * loader for each folder and account; the loader delivers rows through onUpdateHeadersComplete and
 * status through the state methods. Pull-to-refresh and the event handler start server reloads.
 * getContext returns the fragment's activity, so calls that use it need the fragment attached.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.adapter.BannersAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.ClickableItemAdapter;
import ru.pelraro.fragments.adapter.EndlessAdapterWrapper;
import ru.pelraro.fragments.adapter.MailItemViewHolder;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MessagesManagerFactory;
import ru.pelraro.ui.TwoPanelActivity;

/**
 * The headers of a folder in a list of its fragment, with the list's state line (the number of
 * messages, no network, a failed refresh): the fragment's header events report to its event
 * handler. Pulled down, the list loads its headers again; a tapped row opens its message.
 */
public class MailsController implements BaseMessagesController<MailMessage, MailItemViewHolder>,
        BaseMessagesController.MailsDecor, BaseMessagesController.Callback<MailMessage>, EndlessAdapterWrapper.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, ClickableItemAdapter.OnItemClickListener {

    private final HeadersEventFragment<?> fragment;
    private final MailMessagesAdapter adapter;
    private final EndlessAdapterWrapper<BannersAdapterWrapper> endlessAdapter;
    private final TextView state;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Built with this controller, so header events use its adapter, accessor and callbacks.
     */
    private final HeadersEventHandler<MailMessage> eventHandler = new HeadersEventHandler<>(this);
    /**
     * Created by showFolder and stays null until the first call.
     */
    private HeadersAccessor headersAccessor;
    /**
     * These two fields are kept so showFolder can tell a new folder or account from a repeat call.
     */
    private long folderId;
    private MailboxContext mailboxContext;

    public MailsController(HeadersEventFragment<?> fragment, SwipeRefreshLayout refreshLayout, RecyclerView list, TextView state) {
        this.fragment = fragment;
        this.state = state;
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(this);
        adapter = new MailMessagesAdapter(list.getContext());
        adapter.setOnItemClickListener(this);
        // Rows reach the list through two wrappers: banners around the mail rows, then an endless
        // wrapper that calls this controller's onLoadMore.
        endlessAdapter = new EndlessAdapterWrapper<>(new BannersAdapterWrapper(adapter, new BannersAdapter()), this);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(endlessAdapter);
    }

    public HeadersEventHandler<MailMessage> getEventHandler() {
        return eventHandler;
    }

    /**
     * Shows the folder of the current account: its stored headers, then loads them again. When that
     * folder is shown already, it shows its stored headers again.
     */
    public void showFolder(long folderId) {
        MailboxContext mailboxContext = getDataManager().getMailboxContext();
        // The context is compared by reference, so any new MailboxContext object counts as a
        // change, even for the same account.
        if (headersAccessor == null || folderId != this.folderId || mailboxContext != this.mailboxContext) {
            // The loads of the folder shown before no longer report to this list.
            fragment.detachAndClear();
            this.folderId = folderId;
            this.mailboxContext = mailboxContext;
            // Clearing the rows first keeps the previous folder's messages from showing while the
            // new folder loads.
            adapter.setItems(Collections.<MailMessage>emptyList());
            headersAccessor = new MailMessageHeadersLoader<>(fragment, new MessagesManagerFactory(), folderId);
            // Stored headers are read first; the event handler then reloads them from the server.
            headersAccessor.updateHeaders();
            eventHandler.reloadHeaders();
        } else {
            // For the same folder and account, only the stored headers are read again, with no
            // server reload.
            headersAccessor.updateHeaders();
        }
    }

    /**
     * The list was pulled down: its headers load again from the server.
     */
    @Override
    public void onRefresh() {
        PerformanceMonitor.from(getContext()).getPullToRefreshTrace().start();
        eventHandler.reloadHeaders();
    }

    /**
     * The activity must be a TwoPanelActivity; the tapped row's message reaches it wrapped in a
     * header info.
     */
    @Override
    public void onItemClick(int position) {
        ((TwoPanelActivity) getContext()).onMailItemClick(getHeaderInfoFromItem(adapter.getItem(position)));
    }

    @Override
    public Context getContext() {
        return fragment.getActivity();
    }

    @Override
    public CommonDataManager getDataManager() {
        return CommonDataManager.from(getContext());
    }

    @Override
    public MailMessagesAdapter getMailsAdapter() {
        return adapter;
    }

    @Override
    public EndlessAdapterWrapper<BannersAdapterWrapper> getEndlessAdapter() {
        return endlessAdapter;
    }

    @Override
    public MailsDecor getMailsDecor() {
        return this;
    }

    @Override
    public HeadersAccessor getHeadersAccessor() {
        return headersAccessor;
    }

    @Override
    public Callback<MailMessage> getCallback() {
        return this;
    }

    @Override
    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public MailViewFragment.HeaderInfo<?> getHeaderInfoFromItem(MailMessage item) {
        return new MailViewFragment.MailMessageHeaderInfo(item);
    }

    @Override
    public void onLoadMore() {
        headersAccessor.checkMoreHeaders();
    }

    @Override
    public void setImapNotReady(boolean imapNotReady) {
        // Only true shows the text; false leaves the state line as it is.
        if (imapNotReady) {
            showState(state.getContext().getString(R.string.imap_not_ready));
        }
    }

    /**
     * A successful refresh leaves the state line as it is.
     */
    @Override
    public void onRefreshSuccess() {
    }

    @Override
    public void onRefreshError() {
        showState(state.getContext().getString(R.string.checknew_completed_with_error));
    }

    @Override
    public void onNoNetwork() {
        showState(state.getContext().getString(R.string.mapp_restore_inet));
    }

    @Override
    public void showLoadingProgress(long totalCount) {
        // More is offered while fewer mail rows are shown than the total. With 50 rows of 120,
        // paging is on; with 120 of 120, it is off.
        endlessAdapter.setMoreAvailable(adapter.getItemCount() < totalCount);
    }

    @Override
    public void setItemCount(long count) {
        // The count both picks the plural form and fills it in, each cast to int.
        showState(state.getResources().getQuantityString(R.plurals.messages_count, (int) count, (int) count));
    }

    @Override
    public void onRefreshHeadersComplete() {
    }

    @Override
    public void onUpdateHeadersComplete(List<MailMessage> items) {
        // Replaces all rows with the loader's list.
        adapter.setItems(items);
    }

    private void showState(String text) {
        // Each state text replaces the previous one and makes the line visible; nothing in this
        // class hides it again.
        state.setText(text);
        state.setVisibility(View.VISIBLE);
    }
}
