package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.ContactInfoFragment;
import ru.pelraro.fragments.mailbox.MailMenuFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment.HeaderInfo;
import ru.pelraro.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.fragments.view.RelativeLayoutPosition;
import ru.pelraro.fragments.view.quickactions.QuickActions.QuickActionItem;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.uikit.actionbar.ActionBarHelper;

/**
 * The mail list with the opened message: side by side in two panes where the resources allow it
 * (R.bool.has_two_panes), else the message over the list, which Back closes. The reply menu floats
 * over the opened message. The toolbar shows the current folder, also after the folders change.
 */
public abstract class TwoPanelActivity extends BaseMailActivity
        implements ActionBarProvider, ActionBarOwner, MailViewListener, MailActionsHandler {

    private static final String MAIL_VIEW_TAG = "mail_view";
    private static final String MENU_TAG = "reply_menu";

    private final ActionBarHelper.Config actionBarConfig = new ActionBarHelper.Config();
    private String shownMessageId;
    private final ResourceObserver foldersObserver =
            new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder") {
                @Override
                public void onChanged() {
                    updateActionBar();
                }
            };

    /**
     * Marks a main screen that sends its own analytics instead of the events of this one.
     */
    public interface AnalyticsAware {
    }

    protected abstract ViewGroup getMailViewContainer();

    protected abstract RelativeLayoutPosition getContainerLayout();

    protected abstract MailsAbstractFragment getMailsFragment();

    protected abstract MailMenuFragment createReplyMenuFragment();

    protected abstract ViewGroup getFloatingMenuContainer();

    protected abstract boolean hasOpenedMail();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFragmentsReady();
        getDataManager().registerObserver(foldersObserver);
    }

    @Override
    protected void onDestroy() {
        getDataManager().unregisterObserver(foldersObserver);
        super.onDestroy();
    }

    /**
     * The screen's fragments are in place.
     */
    public void onFragmentsReady() {
        getContainerLayout().setTwoPanes(isTwoPanelMode());
        updateActionBar();
    }

    protected boolean isTwoPaneAllowed() {
        return getResources().getBoolean(R.bool.has_two_panes);
    }

    public boolean isTwoPanelMode() {
        return isTwoPaneAllowed();
    }

    public MailViewFragment getMailViewFragment() {
        return (MailViewFragment) findFragmentByTag(MAIL_VIEW_TAG);
    }

    public MailViewFragment getCurrentMailViewFragment() {
        return getMailViewFragment();
    }

    public MailMenuFragment getMenuFragment() {
        return (MailMenuFragment) findFragmentByTag(MENU_TAG);
    }

    public HeaderInfo getCurrentHeaderInfo() {
        MailViewFragment fragment = getMailViewFragment();
        return fragment == null ? null : fragment.getHeaderInfo();
    }

    @Override
    public ActionBarHelper.Config getActionBarConfig() {
        return actionBarConfig;
    }

    /**
     * Opens the message of the header over the list, or beside it in two panes.
     */
    protected void onHeaderSelected(HeaderInfo headerInfo) {
        getSupportFragmentManager().beginTransaction()
                .replace(getMailViewContainer().getId(), MailViewFragment.create(headerInfo, true), MAIL_VIEW_TAG)
                .replace(getFloatingMenuContainer().getId(), createReplyMenuFragment(), MENU_TAG)
                .commit();
    }

    /**
     * A row of the mail list was tapped: the message of its header opens.
     */
    public void onMailItemClick(HeaderInfo<?> headerInfo) {
        onHeaderSelected(headerInfo);
    }

    /**
     * Whether the opened message still belongs on the screen.
     */
    protected boolean shouldShowHeader(HeaderInfo<?> headerInfo) {
        return headerInfo != null;
    }

    private void closeMailView() {
        for (Fragment fragment : new Fragment[]{getMailViewFragment(), getMenuFragment()}) {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * The message container of the opened message changed.
     */
    public void refreshMessageContainer() {
    }

    /**
     * Shows the current folder in the toolbar, and closes an opened message that no longer belongs.
     */
    protected void updateActionBar() {
        HeaderInfo<?> headerInfo = getCurrentHeaderInfo();
        if (headerInfo != null && !shouldShowHeader(headerInfo)) {
            closeMailView();
        }
        MailBoxFolder folder = getDataManager().getFolder(new AccessCallBackHolder(this, null),
                getDataManager().getCurrentFolderId());
        onTitleChanged(folder == null ? getString(R.string.app_name) : folder.getName(this));
    }

    public void onTitleChanged(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * The toolbar switched into or out of action mode, in which the list takes the whole screen.
     */
    public void onToolbarModeChanged(boolean isActionMode) {
        getContainerLayout().setTwoPanes(isTwoPanelMode());
    }

    protected void setNavigationEnabled(boolean enabled) {
        getSupportActionBar().setHomeButtonEnabled(enabled);
    }

    public void onQuickActionsShown(QuickActionItem actionItem) {
    }

    public void onQuickActionsClosed(QuickActionItem actionItem) {
    }

    /**
     * A confirmed action on the opened message (archive, move, spam, delete, unsubscribe) takes it
     * off the screen.
     */
    @Override
    protected void onRequestResult(RequestCode request, int resultCode, Intent data) {
        if (isEntityActionResult(request, resultCode, data)) {
            closeMailView();
        }
        super.onRequestResult(request, resultCode, data);
    }

    @Override
    public void onMessageLoadFailed(String mailMessageId) {
        disableReplyMenu();
    }

    @Override
    public void onMessageAccessDenied(String mailMessageId) {
        disableReplyMenu();
    }

    private void disableReplyMenu() {
        MailMenuFragment menuFragment = getMenuFragment();
        if (menuFragment != null) {
            menuFragment.setActionsEnabled(false);
        }
    }

    /**
     * Back closes a message shown over the list.
     */
    @Override
    public void onBackPressed() {
        if (hasOpenedMail() && !isTwoPanelMode()) {
            closeMailView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar, as the support action bar, would take the Menu key for its overflow menu: the
     * key goes to the screen's own onKeyDown and onKeyUp instead.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return event.dispatch(this, getWindow().getDecorView().getKeyDispatcherState(), this);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void prepareOptionsMenu() {
        updateActionBar();
    }

    @Override
    public int getTopPadding(boolean actionMode) {
        return actionMode ? getActionBarHelper().getToolbarOffset() : 0;
    }

    @Override
    public boolean hasMessage(String mailMessageId) {
        return mailMessageId.equals(shownMessageId);
    }

    @Override
    public void setMessageId(String mailMessageId) {
        shownMessageId = mailMessageId;
    }

    @Override
    public void openContactInfo(ContactInfoFragment.ContactInfo contactInfo) {
        ContactInfoFragment.newInstance(contactInfo).show(getSupportFragmentManager(), "contact_info");
    }

    @Override
    public void onResumed() {
        getActionBarHelper().onResume();
    }
}
