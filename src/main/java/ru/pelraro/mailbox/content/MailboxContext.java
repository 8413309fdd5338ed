package ru.pelraro.mailbox.content;

import java.util.Arrays;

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
     * The features the signed-in account's server lists with its folders.
     */
    public boolean isFeatureSupported(MailFeature feature, Object... args) {
        return mProfile != null && mProfile.getFeatures() != null
                && Arrays.asList(mProfile.getFeatures().split(",")).contains(feature.name());
    }

    /**
     * The commands of the account's protocol: the mail API's.
     */
    public Transport getTransport() {
        return new WebApiTransport();
    }
}
