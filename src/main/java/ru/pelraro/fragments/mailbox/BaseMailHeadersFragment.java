/*
 * Base fragment that owns a headers accessor and receives its own get-more, refresh and update
 * header events. onCreate builds the accessor through the subclass's createHeadersLoader and keeps
 * it for the fragment's lifetime. Adapters come from the hosting ReadActivity's pager controller.
 * reloadHeaders delegates to that accessor, and updated headers replace the adapter's items.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.fragments.adapter.EndlessAdapterWrapper;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.ui.ReadActivity;

/**
 * base fragment used to load mail headers
 *
 * @param <ID> type holder id
 */
public abstract class BaseMailHeadersFragment<ID> extends HeadersEventFragment
        implements GetMoreHeadersEvent.GetMoreHeadersReceiver<MailMessage>,
        RefreshMailHeadersEvent.RefreshHeadersReceiver<MailMessage>,
        UpdateHeadersEvent.UpdateHeadersReceiver<MailMessage> {

    private HeadersAccessor headersLoader;

    @Override
    public HeadersEvent.HeadersReceiver getEventListener() {
        return asHeadersListener();
    }

    @Override
    public EndlessAdapter getEndlessAdapter() {
        return getAdapterHolder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is created after super.onCreate, so any state a subclass needs in
        // createHeadersLoader, such as arguments or a saved search, must be set before this line
        // runs. getHeadersLoader returns null before onCreate.
        headersLoader = createHeadersLoader();
    }

    @NonNull
    protected abstract HeadersAccessor createHeadersLoader();

    public HeadersAccessor getHeadersLoader() {
        return headersLoader;
    }

    public EndlessAdapterWrapper<MailMessagesAdapter> getAdapterHolder() {
        // Casts the host to ReadActivity, so hosting this fragment in any other activity throws
        // ClassCastException. This is why the search fragment overrides this method.
        return ((ReadActivity)getActivity()).getPagerController().getHeadersAdapter();
    }

    /**
     * Subclasses may override this to return a narrower type. getEventListener goes through it.
     */
    public BaseMailHeadersFragment<ID> asHeadersListener(){
        return this;
    }

    @Override
    public void reloadHeaders() {
        getHeadersLoader().refreshHeaders();
    }

    /**
     * Updated headers replace the adapter's items; the other receiver callbacks below are no-ops
     * here, subclasses override what they need.
     */
    @Override
    public void onHeadersUpdated(List<MailMessage> headers) {
        getAdapter().setItems(headers);
    }

    @Override
    public void onItemCountChanged(long totalCount) {
    }

    @Override
    public boolean isCancelled() {
        // Always reports not cancelled.
        return false;
    }

    @Override
    public void deliverResult(MailCommand command) {
    }

    @Override
    public void onCommandStart(MailCommand command) {
    }
}
