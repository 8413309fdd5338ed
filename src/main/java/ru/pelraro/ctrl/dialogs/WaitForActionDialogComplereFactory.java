/*
 * Serializable, so it can travel in a dialog's arguments bundle; createMoveDialog returns a
 * MoveCompleteDialog under the EntityActionDialog type.
 */
package ru.pelraro.ctrl.dialogs;

import java.io.Serializable;

import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Makes the dialogs that show while a move of mails runs.
 */
public class WaitForActionDialogComplereFactory implements Serializable {

    /**
     * A fixed serial id keeps bundles saved earlier readable as long as the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    public EntityActionDialog createMoveDialog(long folderId, EditorFactory editorFactory,
                                               MailsUndoStringProvider undoProvider) {
        return MoveCompleteDialog.newInstance(folderId, editorFactory, undoProvider);
    }
}
