package ru.pelraro.mailbox.content;

/**
 * The current account's context: its profile, or none before an account is signed in.
 */
public class MailboxContext {

    private final MailboxProfile mProfile;

    public MailboxContext(MailboxProfile profile) {
        mProfile = profile;
    }

    public MailboxProfile getProfile() {
        return mProfile;
    }

    /**
     * The account's features are there only while an account is signed in.
     */
    public boolean isFeatureSupported(MailFeature feature, Object... args) {
        return mProfile != null;
    }

    /**
     * The commands of the account's protocol: the mail API's.
     */
    public Transport getTransport() {
        return new WebApiTransport();
    }
}
