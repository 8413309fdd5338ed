package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.adapter.EndlessAdapterWrapper;
import ru.pelraro.fragments.adapter.MailItemViewHolder;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MessagesManagerFactory;

/**
 * The headers of a folder in a list of its fragment, with the list's state line (the number of
 * messages, no network, a failed refresh): the fragment's header events report to its event
 * handler.
 */
public class MailsController implements BaseMessagesController<MailMessage, MailItemViewHolder>,
        BaseMessagesController.MailsDecor, BaseMessagesController.Callback<MailMessage>, EndlessAdapterWrapper.OnLoadMoreListener {

    private final CloudSaveController<?> fragment;
    private final MailMessagesAdapter adapter;
    private final EndlessAdapterWrapper<MailMessagesAdapter> endlessAdapter;
    private final TextView state;
    private final HeadersEventHandler<MailMessage> eventHandler = new HeadersEventHandler<>(this);
    private HeadersAccessor headersAccessor;
    private long folderId;

    public MailsController(CloudSaveController<?> fragment, RecyclerView list, TextView state) {
        this.fragment = fragment;
        this.state = state;
        adapter = new MailMessagesAdapter(list.getContext());
        endlessAdapter = new EndlessAdapterWrapper<>(adapter, this);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(endlessAdapter);
    }

    public HeadersEventHandler<MailMessage> getEventHandler() {
        return eventHandler;
    }

    /**
     * Shows the folder's stored headers and loads them again, unless the folder is shown already.
     */
    public void showFolder(long folderId) {
        if (headersAccessor == null || folderId != this.folderId) {
            this.folderId = folderId;
            adapter.setItems(Collections.<MailMessage>emptyList());
            headersAccessor = new MailMessageHeadersLoader<>(fragment, new MessagesManagerFactory(), folderId);
            headersAccessor.updateHeaders();
            eventHandler.reloadHeaders();
        }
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
    public EndlessAdapterWrapper<MailMessagesAdapter> getEndlessAdapter() {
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

    /**
     * The list has no pull-to-refresh indicator.
     */
    @Override
    public void stopRefresh() {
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
        if (imapNotReady) {
            showState(state.getContext().getString(R.string.imap_not_ready));
        }
    }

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
        endlessAdapter.setMoreAvailable(adapter.getItemCount() < totalCount);
    }

    @Override
    public void setItemCount(long count) {
        showState(state.getResources().getQuantityString(R.plurals.messages_count, (int) count, (int) count));
    }

    @Override
    public void onRefreshHeadersComplete() {
    }

    @Override
    public void onUpdateHeadersComplete(List<MailMessage> items) {
        adapter.setItems(items);
    }

    private void showState(String text) {
        state.setText(text);
        state.setVisibility(View.VISIBLE);
    }
}
