/*
 * Builds the dialog that deletes the selected mails for good, made by
 * RemoveCompleteDialog.newInstance with the builder's editor factory and undo text provider.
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
 * Deletes the mails in the Trash for good.
 */
public class RemoveFromTrashOperation extends MailOperation {

    private RemoveFromTrashOperation(Builder builder) {
        super(builder);
    }

    @Override
    protected EntityActionDialog createDialog(EditorFactory editorFactory, MailsUndoStringProvider provider,
                                              WaitForActionDialogComplereFactory factory) {
        // The factory argument is not used here, so a dialog factory set on the builder does not
        // change this dialog.
        return RemoveCompleteDialog.newInstance(editorFactory, provider);
    }

    /**
     * build() hands this builder to the private constructor; the fragment manager must be set
     * before submit.
     */
    public static class Builder extends MailOperation.Builder<Builder> {
        public RemoveFromTrashOperation build() {
            return new RemoveFromTrashOperation(this);
        }
    }
}
