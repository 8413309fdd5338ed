package ru.pelraro.mailbox.content.folders;

import android.content.Context;

import java.util.List;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.BaseViewHolder;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The controller of a list of mail items T (rows held by X): its adapters, its decor (progress,
 * count and error states), its refresh indicator, the loader of its headers and the screen told of
 * their updates.
 */
public interface BaseMessagesController<T extends MailItem<?>, X extends BaseViewHolder> {

    Context getContext();

    CommonDataManager getDataManager();

    BaseMailMessagesAdapter<T, X> getMailsAdapter();

    EndlessAdapter getEndlessAdapter();

    MailsDecor getMailsDecor();

    HeadersAccessor getHeadersAccessor();

    Callback<T> getCallback();

    void stopRefresh();

    /**
     * The header of the item, to open its message.
     */
    MailViewFragment.HeaderInfo<?> getHeaderInfoFromItem(T item);

    interface MailsDecor {
        void setImapNotReady(boolean imapNotReady);

        void onRefreshSuccess();

        void onRefreshError();

        void onNoNetwork();

        void showLoadingProgress(long totalCount);

        void setItemCount(long count);
    }

    interface Callback<T> {
        void onRefreshHeadersComplete();

        void onUpdateHeadersComplete(List<T> items);
    }
}
