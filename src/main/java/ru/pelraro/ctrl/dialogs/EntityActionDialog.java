/*
 * On first creation it rebuilds the mail editor from the serialized factory in its arguments,
 * registers itself as the editor's completion listener, and lets the subclass start the action
 * through perform. While the action runs it shows an indeterminate, non-cancellable progress
 * dialog. onCommandComplete then shows the undo provider's text for the outcome, sends RESULT_OK
 * or RESULT_CANCELED through sendResult, and dismisses.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;

/**
 * A dialog that shows progress while an action on mails runs, then closes and gives the result
 * under its action code (RESULT_OK when the action succeeded) with a toast that tells it.
 */
public abstract class EntityActionDialog extends DialogFragmentBase implements CommandCallback {

    protected static final String ARG_EDITOR_FACTORY = "editor_factory";
    protected static final String ARG_UNDO_PROVIDER = "undo_provider";

    /**
     * The code is kept in the arguments, so call this after the arguments are set; sendResult uses
     * it when no target fragment is set.
     */
    public void setActionCode(int code) {
        setRequestCode(code);
    }

    /**
     * Starts the action on the editor of the dialog's mails.
     */
    protected abstract void perform(Editor editor);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user can't close the progress dialog while the action runs; only onCommandComplete
        // dismisses it.
        setCancelable(false);
        // Skipped on restore, so the action does not run twice after a configuration change.
        if (savedInstanceState == null) {
            EditorFactory factory = (EditorFactory) getArguments().getSerializable(ARG_EDITOR_FACTORY);
            // The listener is attached before perform, so the editor already knows whom to tell by
            // the time the action starts.
            perform(factory.createEditor(CommonDataManager.from(getActivity())).withCompleteListener(this));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCommandComplete(MailCommand command) {
        // CommandStatusHelper decides success, and anything it rejects becomes RESULT_CANCELED.
        boolean ok = CommandStatusHelper.statusOK(command.getResult());
        Activity activity = getActivity();
        MailsUndoStringProvider provider = (MailsUndoStringProvider) getArguments().getSerializable(ARG_UNDO_PROVIDER);
        // The toast needs a live activity and an undo provider; the result is still sent and the
        // dialog dismissed without them.
        if (activity != null && provider != null) {
            Toast.makeText(activity, provider.getResultText(activity, ok), Toast.LENGTH_SHORT).show();
        }
        sendResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // Allows state loss because completion may arrive after the screen saved its state.
        dismissAllowingStateLoss();
    }

    protected static Bundle arguments(EditorFactory editorFactory, MailsUndoStringProvider undoProvider) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_EDITOR_FACTORY, editorFactory);
        args.putSerializable(ARG_UNDO_PROVIDER, undoProvider);
        return args;
    }
}
