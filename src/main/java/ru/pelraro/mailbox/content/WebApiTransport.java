/*
 * Builds the commands for accounts that use the mail API.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.LoadAttachCommand;

/**
 * The mail API's commands.
 */
public class WebApiTransport implements Transport {

    @Override
    public MailCommand<?, ?> createLoadAttachCmd(Context context, MailboxContext mailboxContext, String from,
                                                 String messageId, Attach attach, Object extra) {
        // This needs a current profile: when getProfile returns null, the getLogin call throws
        // NullPointerException.
        return new LoadAttachCommand(context, mailboxContext.getProfile().getLogin(), messageId, attach);
    }
}
