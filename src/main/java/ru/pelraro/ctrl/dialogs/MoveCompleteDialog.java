/*
 * Carries the target folder id beside the common editor arguments. The base class calls perform
 * with an editor, and the move reads the id back from the arguments.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Moves the mails to a folder (the archive, say) while it shows.
 */
public class MoveCompleteDialog extends EntityActionDialog {

    private static final String ARG_FOLDER = "folder_id";

    public static MoveCompleteDialog newInstance(long folderId, EditorFactory editorFactory,
                                                 MailsUndoStringProvider undoProvider) {
        MoveCompleteDialog dialog = new MoveCompleteDialog();
        dialog.setArguments(arguments(editorFactory, undoProvider));
        // The id is added to the bundle made by arguments() after setArguments, so it travels with
        // the other arguments.
        dialog.getArguments().putLong(ARG_FOLDER, folderId);
        return dialog;
    }

    @Override
    protected void perform(Editor editor) {
        editor.move(getArguments().getLong(ARG_FOLDER));
    }
}
