/*
 * Needs only the common editor and undo arguments; the base class hands perform an editor, and
 * remove is called on it.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Deletes the mails for good while it shows.
 */
public class RemoveCompleteDialog extends EntityActionDialog {

    public static RemoveCompleteDialog newInstance(EditorFactory editorFactory, MailsUndoStringProvider undoProvider) {
        RemoveCompleteDialog dialog = new RemoveCompleteDialog();
        // No arguments of its own beyond those from arguments().
        dialog.setArguments(arguments(editorFactory, undoProvider));
        return dialog;
    }

    @Override
    protected void perform(Editor editor) {
        editor.remove();
    }
}
