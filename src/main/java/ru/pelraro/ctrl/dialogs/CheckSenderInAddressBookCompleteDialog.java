/*
 * Its one action moves the dialog's mails into the Spam folder. The static factory fills the
 * arguments with the editor factory and the undo text provider, and EntityActionDialog calls
 * perform on first creation and reports the outcome.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Marks the mails as spam (moves them to the Spam folder) while it shows.
 */
public class CheckSenderInAddressBookCompleteDialog extends EntityActionDialog {

    public static CheckSenderInAddressBookCompleteDialog newInstance(EditorFactory editorFactory,
                                                                     MailsUndoStringProvider undoProvider) {
        CheckSenderInAddressBookCompleteDialog dialog = new CheckSenderInAddressBookCompleteDialog();
        dialog.setArguments(arguments(editorFactory, undoProvider));
        return dialog;
    }

    @Override
    protected void perform(Editor editor) {
        // Only starts the move; its outcome reaches onCommandComplete through the editor's
        // complete listener.
        editor.move(MailBoxFolder.SPAM);
    }
}
