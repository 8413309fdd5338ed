package ru.pelraro.mailbox.content;

/**
 * The screens' access to the accounts and the mail stored on the device.
 */
public interface DataManager {

    interface ContextChangedListener {
        void onContextChanged(MailboxContext context);

        void onProfileChanged(MailboxProfile profile);
    }

    interface LogoutLastAccountListener {
        void onLogout(MailboxProfile profile);
    }

    boolean isFeatureSupported(MailFeature feature, Object... args);

    MailboxContext getMailboxContext();

    long getCurrentFolderId();

    void setFolderId(long folderId);

    void setAccount(MailboxProfile profile);
}
