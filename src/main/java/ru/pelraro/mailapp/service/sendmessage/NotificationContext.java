package ru.pelraro.mailapp.service.sendmessage;

import java.io.Serializable;

/**
 * What a sending status is about: a draft being saved or a message being sent, and why it failed.
 */
public class NotificationContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean mDraft;
    private final boolean mAuthError;
    private final boolean mInvalidRecipient;
    private final String mErrorMessage;

    public NotificationContext(boolean draft, boolean authError, boolean invalidRecipient, String errorMessage) {
        mDraft = draft;
        mAuthError = authError;
        mInvalidRecipient = invalidRecipient;
        mErrorMessage = errorMessage;
    }

    public boolean isDraft() {
        return mDraft;
    }

    public boolean isAuthError() {
        return mAuthError;
    }

    public boolean isInvalidRecipient() {
        return mInvalidRecipient;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
