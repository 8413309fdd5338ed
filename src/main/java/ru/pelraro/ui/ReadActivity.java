package ru.pelraro.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.EndlessAdapterWrapper;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.fragments.mailbox.BaseMailHeadersFragment;
import ru.pelraro.fragments.mailbox.MailboxHeadersFragment;
import ru.pelraro.fragments.mailbox.ThreadHeadersFragment;

/**
 * Pages through the messages of a folder (extra "extra_folder_id") or of a thread (extra
 * "extra_thread_id"): a headers fragment loads their headers, the pager shows them and, at its end,
 * asks the fragment for more.
 */
public class ReadActivity extends BaseMailActivity {

    public static final String EXTRA_FOLDER_ID = "extra_folder_id";
    public static final String EXTRA_THREAD_ID = "extra_thread_id";
    private static final String HEADERS_FRAGMENT_TAG = "headers";

    private PagerController pagerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_activity);
        pagerController = new PagerController((RecyclerView) findViewById(R.id.headers_pager));
        if (getHeadersFragment() == null) {
            getSupportFragmentManager().beginTransaction().add(createHeadersFragment(), HEADERS_FRAGMENT_TAG).commitNow();
        }
        getHeadersFragment().getHeadersLoader().updateHeaders();
    }

    protected BaseMailHeadersFragment<?> createHeadersFragment() {
        String threadId = getIntent().getStringExtra(EXTRA_THREAD_ID);
        return threadId != null ? ThreadHeadersFragment.newInstance(threadId)
                : MailboxHeadersFragment.newInstance(getIntent().getLongExtra(EXTRA_FOLDER_ID, 0L));
    }

    BaseMailHeadersFragment<?> getHeadersFragment() {
        return (BaseMailHeadersFragment<?>) findFragmentByTag(HEADERS_FRAGMENT_TAG);
    }

    public PagerController getPagerController() {
        return pagerController;
    }

    /**
     * The pager over the headers.
     */
    public class PagerController implements EndlessAdapterWrapper.OnLoadMoreListener {

        private final EndlessAdapterWrapper<MailMessagesAdapter> headersAdapter;

        PagerController(RecyclerView pager) {
            headersAdapter = new EndlessAdapterWrapper<>(new MailMessagesAdapter(ReadActivity.this), this);
            pager.setLayoutManager(new LinearLayoutManager(ReadActivity.this, LinearLayoutManager.HORIZONTAL, false));
            new PagerSnapHelper().attachToRecyclerView(pager);
            pager.setAdapter(headersAdapter);
        }

        public EndlessAdapterWrapper<MailMessagesAdapter> getHeadersAdapter() {
            return headersAdapter;
        }

        @Override
        public void onLoadMore() {
            getHeadersFragment().getHeadersLoader().checkMoreHeaders();
        }
    }
}
