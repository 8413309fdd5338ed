package ru.pelraro.mailbox;

import ru.pelraro.mailbox.content.MailboxProfile;

/**
 * Told when the user picks another account.
 */
public interface MailboxListener {

    void onAccountChanged(MailboxProfile profile);
}
