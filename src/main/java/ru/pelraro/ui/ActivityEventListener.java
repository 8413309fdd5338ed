package ru.pelraro.ui;

import ru.pelraro.fragments.mailbox.MailViewFragment;

/**
 * Gives the message the main screen shows now.
 */
public interface ActivityEventListener {

    MailViewFragment getCurrentMailViewFragment();
}
