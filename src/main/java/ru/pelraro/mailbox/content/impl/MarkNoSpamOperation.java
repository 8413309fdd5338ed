/*
 * Builds a move-to-Inbox dialog for the selected mails from the builder's editor factory and undo
 * text provider. The dialog comes from MoveCompleteDialog.newInstance rather than from the factory
 * argument, so setDialogFactory does not change it.
 */
package ru.pelraro.mailbox.content.impl;

import ru.pelraro.ctrl.dialogs.EntityActionDialog;
import ru.pelraro.ctrl.dialogs.MoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.RemoveCompleteDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Marks the mails as not spam: moves them back to the Inbox.
 */
public class MarkNoSpamOperation extends MailOperation {

    /**
     * Private: instances come only from Builder.build().
     */
    private MarkNoSpamOperation(Builder builder) {
        super(builder);
    }

    @Override
    protected EntityActionDialog createDialog(EditorFactory editorFactory, MailsUndoStringProvider provider,
                                              WaitForActionDialogComplereFactory factory) {
        return MoveCompleteDialog.newInstance(MailBoxFolder.INBOX, editorFactory, provider);
    }

    /**
     * Inherits every setter; build() hands this builder to the constructor, which keeps it for
     * submit.
     */
    public static class Builder extends MailOperation.Builder<Builder> {
        public MarkNoSpamOperation build() {
            return new MarkNoSpamOperation(this);
        }
    }
}
