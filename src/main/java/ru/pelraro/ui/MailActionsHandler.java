package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.ContactInfoFragment;

/**
 * The screen around a shown message: its toolbar and the cards it opens over the message.
 */
public interface MailActionsHandler {

    void prepareOptionsMenu();

    /**
     * The room the toolbar takes above the message, more while an action mode shows.
     */
    int getTopPadding(boolean actionMode);

    /**
     * Whether the screen shows this message.
     */
    boolean hasMessage(String mailMessageId);

    void setMessageId(String mailMessageId);

    void openContactInfo(ContactInfoFragment.ContactInfo contactInfo);

    void onResumed();
}
