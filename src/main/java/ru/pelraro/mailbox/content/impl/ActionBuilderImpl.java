package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * The checks an action runs before it reaches the data: the data manager is there, an account is
 * signed in (unless switched off) and, when asked, the folder the action needs is not protected.
 * The PIN lock is checked by the screens themselves, so here it is only switched off.
 */
public class ActionBuilderImpl<T> {

    private final CommonDataManager dataManager;
    private boolean authorizedCheck = true;
    private Long folderId;

    public ActionBuilderImpl(Context context, CommonDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public ActionBuilderImpl<T> withoutPinAccessCheck() {
        return this;
    }

    public ActionBuilderImpl<T> withoutAuthorizedAccessCheck() {
        authorizedCheck = false;
        return this;
    }

    public ActionBuilderImpl<T> withFolderAccessCheck(long folderId) {
        this.folderId = folderId;
        return this;
    }

    public void performChecks() throws AccessibilityException {
        if (dataManager == null) {
            throw new DataManagerAccess.DataManagerNotReadyException();
        }
        MailboxProfile profile = dataManager.getMailboxContext().getProfile();
        if (authorizedCheck && profile == null) {
            throw new AccessibilityException("No account is signed in");
        }
        if (folderId != null && profile != null && isProtected(profile.getLogin(), folderId)) {
            throw new AccessibilityException("The folder " + folderId + " is protected");
        }
    }

    private boolean isProtected(String login, long id) {
        try {
            for (MailBoxFolder folder : dataManager.<MailBoxFolder, Integer>getDao(MailBoxFolder.class).queryBuilder()
                    .where().eq(MailBoxFolder.COL_ACCOUNT, login).and().eq(MailBoxFolder.COL_ID, id).query()) {
                return folder.isAccessRestricted() && !dataManager.isFolderOpened(id);
            }
            return false;
        } catch (SQLException e) {
            throw new IllegalStateException("Folder not read", e);
        }
    }
}
