/*
 * Builds its arguments from the editor factory alone and calls unsubscribe on the editor that the
 * base class hands to perform.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Unsubscribes from the mailing list of the mail while it shows.
 */
public class UnsubscribeCompleteDialog extends EntityActionDialog {

    public static UnsubscribeCompleteDialog newInstance(EditorFactory editorFactory) {
        UnsubscribeCompleteDialog dialog = new UnsubscribeCompleteDialog();
        // The undo provider is made here with the argument 1 rather than taken from the caller.
        dialog.setArguments(arguments(editorFactory, new MailsUndoStringProvider(1)));
        return dialog;
    }

    @Override
    protected void perform(Editor editor) {
        editor.unsubscribe();
    }
}
