/*
 * Pages through the messages of a folder or a thread and reads one of them at a time under the
 * pager. onCreate sets up the toolbar helper and a PagerController, shows the intent's header when
 * the activity is first created, and adds a headers fragment (thread id first, otherwise folder
 * id) that loads the headers. PagerController shows them on a horizontal snapping RecyclerView.
 * When a scroll settles on a header, it replaces the mail view fragment with that message. When
 * the wrapper reaches its end, it asks the fragment's loader for more. shownMessageId, set through
 * setMessageId, keeps the page that is already shown from being loaded again.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.EndlessAdapterWrapper;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.fragments.mailbox.BaseMailHeadersFragment;
import ru.pelraro.fragments.mailbox.ContactInfoFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxHeadersFragment;
import ru.pelraro.fragments.mailbox.ThreadHeadersFragment;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.uikit.actionbar.ActionBarHelper;
import ru.pelraro.uikit.actionbar.ActionBarHelperFactory;

/**
 * Pages through the messages of a folder (extra "extra_folder_id") or of a thread (extra
 * "extra_thread_id"): a headers fragment loads their headers, the pager shows them and, at its end,
 * asks the fragment for more. The message of the header in the intent (extra
 * "extra_mail_header_info") is read under the pager, and so is each message the pager is moved to
 * (the next and the previous).
 */
public class ReadActivity extends BaseMailActivity implements MailViewListener, MailActionsHandler, ActionBarOwner,
        ActionBarProvider, ActivityEventListener, ActivityLifecycleListener {

    /**
     * Intent extras: a thread id takes precedence over a folder id, and the header info names the
     * message to open first.
     */
    public static final String EXTRA_FOLDER_ID = "extra_folder_id";
    public static final String EXTRA_THREAD_ID = "extra_thread_id";
    public static final String EXTRA_MAIL_HEADER_INFO = "extra_mail_header_info";
    private static final String HEADERS_FRAGMENT_TAG = "headers";
    private static final String MAIL_VIEW_TAG = "mail_view";
    private static final String CONTACT_INFO_TAG = "contact_info";

    private PagerController pagerController;
    private final ActionBarHelper.Config actionBarConfig = new ActionBarHelper.Config();
    private ActionBarHelper actionBarHelper;
    /**
     * Id of the message read now. setMessageId sets it, and hasMessage and showPage compare
     * against it. It stays null until setMessageId is first called.
     */
    private String shownMessageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first because BaseMailActivity creates the accessor there, which
        // restored fragments take when they attach.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is tied to the mail view container, whose content it moves with.
        actionBarHelper = ActionBarHelperFactory.create(findViewById(R.id.mail_view_container), toolbar,
                BaseSettingsActivity.getActionBarStyle(this));
        // The pager is looked up only after setContentView, so the layout must provide
        // headers_pager.
        pagerController = new PagerController((RecyclerView) findViewById(R.id.headers_pager));
        MailViewFragment.HeaderInfo<?> header = getIntent().getParcelableExtra(EXTRA_MAIL_HEADER_INFO);
        // Only on a fresh start: after a recreation, the fragment manager restores the mail view
        // fragment itself, and replacing it would load the message again.
        if (savedInstanceState == null && header != null) {
            showMessage(header);
        }
        if (getHeadersFragment() == null) {
            // commitNow, not commit, so the fragment is attached by the time getHeadersFragment
            // runs on the next line. An asynchronous commit would leave it returning null there.
            getSupportFragmentManager().beginTransaction().add(createHeadersFragment(), HEADERS_FRAGMENT_TAG).commitNow();
        }
        // These two calls run on every create, whether the fragment is new or restored, so the
        // headers are refreshed each time the screen is built.
        getHeadersFragment().getHeadersLoader().updateHeaders();
        getHeadersFragment().reloadHeaders();
    }

    protected BaseMailHeadersFragment<?> createHeadersFragment() {
        String threadId = getIntent().getStringExtra(EXTRA_THREAD_ID);
        // With no thread id and no folder id, the folder id defaults to 0.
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
     * Reads the header's message under the pager.
     */
    void showMessage(MailViewFragment.HeaderInfo<?> header) {
        // replace removes the previous mail view. Because commit runs later,
        // getCurrentMailViewFragment can still return the old fragment until the transaction
        // executes.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mail_view_container, MailViewFragment.create(header, true), MAIL_VIEW_TAG).commit();
    }

    @Override
    public MailViewFragment getCurrentMailViewFragment() {
        return (MailViewFragment) findFragmentByTag(MAIL_VIEW_TAG);
    }

    @Override
    public void onMessageLoadFailed(String mailMessageId) {
        setTitle(R.string.unable_to_load_message);
    }

    @Override
    public void onMessageAccessDenied(String mailMessageId) {
        setTitle(R.string.message_in_protected_folder);
    }

    @Override
    public void prepareOptionsMenu() {
        setTitle(R.string.app_name);
    }

    @Override
    public int getTopPadding(boolean actionMode) {
        // Outside an action mode the padding is 0. In an action mode it is the helper's current
        // toolbar offset.
        return actionMode ? actionBarHelper.getToolbarOffset() : 0;
    }

    @Override
    public boolean hasMessage(String mailMessageId) {
        // mailMessageId must not be null. While shownMessageId is still null, every id gives
        // false.
        return mailMessageId.equals(shownMessageId);
    }

    @Override
    public void setMessageId(String mailMessageId) {
        shownMessageId = mailMessageId;
    }

    @Override
    public void openContactInfo(ContactInfoFragment.ContactInfo contactInfo) {
        ContactInfoFragment.newInstance(contactInfo).show(getSupportFragmentManager(), CONTACT_INFO_TAG);
    }

    @Override
    public void onResumed() {
        actionBarHelper.onResume();
    }

    @Override
    public ActionBarHelper.Config getActionBarConfig() {
        return actionBarConfig;
    }

    @Override
    public ActionBarHelper getActionBarHelper() {
        return actionBarHelper;
    }

    @Override
    public ActionBarHelper.ActionModeHolder getActionModeCallbacks() {
        // A new listener is built on each call, and it reads the activity's helper and current
        // fragment.
        return new ActionBarStateListener();
    }

    /**
     * The toolbar shows while the message is scrolled near its top, and may hide below.
     */
    private class ActionBarStateListener extends ActionBarHelper.ActionBarStateListenerBase {
        @Override
        public void onDrawerLockChanged(boolean isLocked) {
            // The second flag is true only when the drawer is locked and a mail view fragment is
            // attached.
            actionBarHelper.update(isLocked, isLocked && getCurrentMailViewFragment() != null);
        }
    }

    /**
     * The pager over the headers.
     */
    public class PagerController implements EndlessAdapterWrapper.OnLoadMoreListener {

        private final EndlessAdapterWrapper<MailMessagesAdapter> headersAdapter;

        PagerController(RecyclerView pager) {
            // The wrapper calls this controller's onLoadMore once the pager reaches the end of the
            // wrapped headers.
            headersAdapter = new EndlessAdapterWrapper<>(new MailMessagesAdapter(ReadActivity.this), this);
            // Horizontal layout plus PagerSnapHelper makes each scroll settle on a single header
            // page.
            pager.setLayoutManager(new LinearLayoutManager(ReadActivity.this, LinearLayoutManager.HORIZONTAL, false));
            pager.setAdapter(headersAdapter);
            final PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(pager);
            pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Pages are picked only once scrolling stops. The snap view is the page the
                    // helper settled on, and while the pager is moving no page is taken.
                    View page = newState == RecyclerView.SCROLL_STATE_IDLE
                            ? snapHelper.findSnapView(recyclerView.getLayoutManager()) : null;
                    int position = page == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(page);
                    // Positions at or past the wrapped adapter's count belong to the wrapper, not
                    // to a header. For example, with 10 headers, position 10 is skipped and
                    // positions 0 to 9 are read.
                    if (position != RecyclerView.NO_POSITION && position < headersAdapter.getWrappedAdapter().getItemCount()) {
                        showPage(position);
                    }
                }
            });
        }

        /**
         * Reads the message at the pager's position, unless it is the one read now.
         */
        public void showPage(int position) {
            MailMessage message = headersAdapter.getWrappedAdapter().getItem(position);
            // An equal id is skipped, so settling back on the current page does not reload it.
            // shownMessageId itself changes only through setMessageId.
            if (!message.getId().equals(shownMessageId)) {
                showMessage(new MailViewFragment.MailMessageHeaderInfo(message));
            }
        }

        public EndlessAdapterWrapper<MailMessagesAdapter> getHeadersAdapter() {
            return headersAdapter;
        }

        @Override
        public void onLoadMore() {
            // The headers fragment must be attached, as onCreate ensures, or this call fails on
            // null.
            getHeadersFragment().getHeadersLoader().checkMoreHeaders();
        }
    }
}
