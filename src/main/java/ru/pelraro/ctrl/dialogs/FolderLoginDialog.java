/*
 * newInstance builds it with the folder's id and name and the serialized event that needs the
 * folder open. The dialog shows the name as its title above a password field; OK sends the
 * password to CommonDataManager.openFolder, while Cancel or back cancels the dialog. The command's
 * callback either replays the stored event on the activity or shows a toast and a new copy of this
 * dialog with the same arguments. onCancel tells the activity which folder stayed closed. Both
 * paths cast the activity to BaseMailActivity, so the dialog must be shown from one.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;

/**
 * Asks the password of a protected folder. Once the folder opens, the event that waited for it
 * runs again; a wrong password is told and asked again; cancelled, the screen is told.
 */
public class FolderLoginDialog extends DialogFragmentBase {

    private static final String ARG_FOLDER = "folder_id";
    private static final String ARG_NAME = "folder_name";
    private static final String ARG_EVENT = "event";

    public static FolderLoginDialog newInstance(MailBoxFolder folder, BaseAccessEvent<?> event) {
        FolderLoginDialog dialog = new FolderLoginDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_FOLDER, folder.getId());
        args.putString(ARG_NAME, folder.getName());
        args.putSerializable(ARG_EVENT, event);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText password = new EditText(getActivity());
        // Masks the typed text as a password.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_NAME))
                .setView(password)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button closes the dialog at once; the outcome comes later through
                        // openFolder's callback, not through this dialog.
                        openFolder((BaseMailActivity) getActivity(), password.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses cancel rather than dismiss, so onCancel runs and the activity is
                        // told.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The activity gets a folder object that carries only the id; its name and other fields
        // are unset.
        MailBoxFolder folder = new MailBoxFolder();
        folder.setId(getArguments().getLong(ARG_FOLDER));
        ((BaseMailActivity) getActivity()).onFolderLoginCancelled(folder);
    }

    private void openFolder(final BaseMailActivity activity, String password) {
        // The activity and arguments are captured because this fragment is already closed when the
        // callback runs.
        final Bundle args = getArguments();
        CommonDataManager.from(activity).openFolder(args.getLong(ARG_FOLDER), password, new CommandCallback() {
            @Override
            public void onCommandComplete(MailCommand command) {
                if (CommandStatusHelper.statusOK(command.getResult())) {
                    // Success replays the event that waited for the folder.
                    activity.runAccessEvent((BaseAccessEvent<?>) args.getSerializable(ARG_EVENT));
                } else if (!activity.isFinishing()) {
                    Toast.makeText(activity, R.string.folder_password_wrong, Toast.LENGTH_SHORT).show();
                    FolderLoginDialog again = new FolderLoginDialog();
                    // The same Bundle carries the folder id, name and event, so the retry behaves
                    // like the first attempt.
                    again.setArguments(args);
                    again.show(activity.getSupportFragmentManager(), "folder_login");
                }
            }
        });
    }
}
