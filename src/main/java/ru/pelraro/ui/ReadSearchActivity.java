/*
 * Supplies the reading screen's header list from a search that the starting intent carries as a
 * parcelable under the extra key declared below.
 */
package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.BaseMailHeadersFragment;
import ru.pelraro.fragments.mailbox.SearchHeadersFragment;
import ru.pelraro.mailbox.MailboxSearch;

/**
 * Pages through the messages a search (extra "extra_mailbox_search") finds.
 */
public class ReadSearchActivity extends ReadActivity {

    public static final String EXTRA_MAILBOX_SEARCH = "extra_mailbox_search";

    @Override
    protected BaseMailHeadersFragment<?> createHeadersFragment() {
        // A missing extra passes a null search to the fragment factory.
        return SearchHeadersFragment.newInstance((MailboxSearch) getIntent().getParcelableExtra(EXTRA_MAILBOX_SEARCH));
    }
}
