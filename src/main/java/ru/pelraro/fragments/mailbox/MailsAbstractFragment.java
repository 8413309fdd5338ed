package ru.pelraro.fragments.mailbox;

import android.content.Intent;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.ui.RequestCode;

/**
 * A mail list of the main screen; its header events report to the event handler it gives out.
 */
public abstract class MailsAbstractFragment extends HeadersEventFragment<HeadersEventHandler<MailMessage>> {

    /**
     * Returns whether the list used the Back press.
     */
    public abstract boolean handleBackPressed();

    public abstract void onFoldersDrawerOpened();

    public void onRequestResult(RequestCode request, int resultCode, Intent data) {
    }
}
