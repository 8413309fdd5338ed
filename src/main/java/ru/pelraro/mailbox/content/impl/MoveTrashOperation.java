/*
 * Builds the dialog that moves the selected mails to the Trash folder. It is made by the dialog
 * factory, which is the builder's own factory or the default one created in submit.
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
 * Moves the mails to the Trash.
 */
public class MoveTrashOperation extends MailOperation {

    /**
     * Private: instances come only from Builder.build().
     */
    private MoveTrashOperation(Builder builder) {
        super(builder);
    }

    @Override
    protected EntityActionDialog createDialog(EditorFactory editorFactory, MailsUndoStringProvider provider,
                                              WaitForActionDialogComplereFactory factory) {
        // Going through the factory lets a caller supply its own move dialog through
        // setDialogFactory.
        return factory.createMoveDialog(MailBoxFolder.TRASH, editorFactory, provider);
    }

    public static class Builder extends MailOperation.Builder<Builder> {
        public MoveTrashOperation build() {
            return new MoveTrashOperation(this);
        }
    }
}
