package ru.pelraro.fragments.mailbox;

import android.content.Intent;

import ru.pelraro.ui.RequestCode;

/**
 * A mail list of the main screen.
 */
public abstract class MailsAbstractFragment extends AbstractAccessFragment {

    /**
     * Returns whether the list used the Back press.
     */
    public abstract boolean handleBackPressed();

    public abstract void onFoldersDrawerOpened();

    public void onRequestResult(RequestCode request, int resultCode, Intent data) {
    }
}
