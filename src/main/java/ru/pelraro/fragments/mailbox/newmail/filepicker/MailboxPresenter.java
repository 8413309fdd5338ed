/*
 * Declares what the mailbox drawer's view asks of its presenter: progress, banners, refresh,
 * closing, resuming, the profile and folder loading, plus the event handling inherited from
 * AccessEventHandler.
 */
package ru.pelraro.fragments.mailbox.newmail.filepicker;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.fragments.mailbox.AccessEventHandler;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailBoxFolderEntry;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * The presenter of the mailbox drawer: it loads the account's folders and runs the view's events.
 */
public interface MailboxPresenter extends AccessEventHandler {

    void startProgress();

    void stopProgress();

    void displayBanner(NativeAppwallBanner banner, int position);

    void refresh();

    void close();

    boolean hasPendingTasks();

    void resume();

    void setProfile(MailboxProfile profile);

    /**
     * Takes the holder of an access event and may throw AccessibilityException, which callers must
     * handle or pass on.
     */
    List<MailBoxFolderEntry> loadFolders(AccessCallBackHolder holder) throws AccessibilityException;
}
