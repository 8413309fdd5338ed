/*
 * Headers fragment for a mailbox search. The MailboxSearch comes from the arguments on first
 * creation and from saved state after recreation, and is written back in onSaveInstanceState. The
 * loader is a MailMessageHeadersLoader over SearchManagerFactory, keyed by the search, with 100
 * items per page. Adapter lookups go through the hosting ReadSearchActivity's pager controller
 * instead of the base ReadActivity lookup.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.fragments.adapter.EndlessAdapterWrapper;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.SearchManagerFactory;
import ru.pelraro.ui.ReadSearchActivity;

/**
 * Extends the base class as a raw type, so its ID parameter and generic receiver types are
 * unchecked here.
 */
public class SearchHeadersFragment extends BaseMailHeadersFragment {

    private MailboxSearch search;

    @Override
    public BaseMailHeadersFragment asHeadersListener() {
        return asSearchListener();
    }

    @Override
    public HeadersEvent.HeadersReceiver getEventListener() {
        return asSearchListener();
    }

    @Override
    public EndlessAdapter getEndlessAdapter() {
        return getAdapterHolder();
    }

    public static SearchHeadersFragment newInstance(MailboxSearch search) {
        SearchHeadersFragment fragment = new SearchHeadersFragment();
        Bundle bundle = new Bundle();
        // The arguments key differs from the saved-state key used in onSaveInstanceState. onCreate
        // reads each from its own bundle, so both keys must stay in step with it.
        bundle.putSerializable("extra_mailbox_search", search);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The search must be assigned before super.onCreate, because the base onCreate calls
        // createHeadersLoader, which passes the search to the loader.
        if (savedInstanceState == null) {
            search = (MailboxSearch) getArguments().getSerializable("extra_mailbox_search");
        } else {
            search = (MailboxSearch) savedInstanceState.getSerializable("state_mailbox_search");
        }
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    protected HeadersAccessor createHeadersLoader() {
        return new MailMessageHeadersLoader<>(this, new SearchManagerFactory(), search, 100);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state_mailbox_search", search);
    }

    public SearchHeadersFragment asSearchListener(){
        return this;
    }

    @Override
    public BaseMailMessagesAdapter<MailMessage,?> getAdapter() {
        // Requires a ReadSearchActivity host. Any other activity makes this cast throw
        // ClassCastException.
        return ((ReadSearchActivity)getActivity()).getPagerController().getHeadersAdapter().getWrappedAdapter();
    }

    @Override
    public void onHeadersUpdated(List headers) {
        // Replaces all items of the search adapter returned by getAdapter, not the ReadActivity
        // lookup.
        getAdapter().setItems(headers);
    }

    @Override
    public EndlessAdapterWrapper<MailMessagesAdapter> getAdapterHolder() {
        return ((ReadSearchActivity)getActivity()).getPagerController().getHeadersAdapter();
    }

}
