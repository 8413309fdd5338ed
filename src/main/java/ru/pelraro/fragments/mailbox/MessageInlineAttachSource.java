/*
 * Supplies MailWebViewClient with the message content's attachments of INLINE disposition, asking
 * the content again on every call.
 */
package ru.pelraro.fragments.mailbox;

import java.util.Collection;

import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.MailMessageContent;

public class MessageInlineAttachSource implements MailWebViewClient.AttachSource {

    private MailMessageContent content;

    public MessageInlineAttachSource(MailMessageContent content) {
        this.content = content;
    }

    @Override
    public Collection<Attach> getInlineAttaches() {
        return content.getAttachList(Attach.Disposition.INLINE);
    }
}
