package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.BaseMailHeadersFragment;
import ru.pelraro.fragments.mailbox.SearchHeadersFragment;
import ru.pelraro.mailbox.MailboxSearch;

/**
 * The mail a search (extra "extra_search_query") finds, such as the mail from an address.
 */
public class SearchActivity extends ReadSearchActivity {

    @Override
    protected BaseMailHeadersFragment<?> createHeadersFragment() {
        return SearchHeadersFragment.newInstance((MailboxSearch) getIntent().getParcelableExtra("extra_search_query"));
    }
}
