package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.mailbox.cmd.MailCommand;

/**
 * The commands of an account's mail protocol.
 */
public interface Transport {

    /**
     * A command that downloads the attachment of the message to a file; its result is a
     * CommandStatus, OK with the LoadedAttach.
     */
    MailCommand<?, ?> createLoadAttachCmd(Context context, MailboxContext mailboxContext, String from,
                                          String messageId, Attach attach, Object extra);
}
