/*
 * Starts the save request once, on first creation, and shows a plain dialog with the title
 * argument while it runs. The request takes the current profile's login plus the message id and
 * the part ids from the arguments built by CloudSaveDialogs. When it finishes, a dialog that is
 * still attached shows a toast on success, sends the result through DialogFragmentBase and
 * dismisses itself.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.SaveToCloudCommand;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

import ru.pelraro.ui.RequestCode;

/**
 * Saves attachments of a message to the cloud while it shows what it saves; the outcome goes to
 * the result target under its request code: OK, or cancelled with "retry" when the server did not
 * take them.
 */
public class CloudSaveDialog extends DialogFragmentBase {

    static final String ARG_TITLE = "title";
    static final String ARG_MESSAGE = "message";
    static final String ARG_PARTS = "parts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restored from saved state, so a rotation does not upload the parts a second
        // time.
        if (savedInstanceState == null) {
            upload();
        }
    }

    private void upload() {
        CommonDataManager dataManager = CommonDataManager.from(getActivity());
        dataManager.submitRequest(new SaveToCloudCommand(getActivity(), dataManager.getMailboxContext().getProfile().getLogin(),
                getArguments().getString(ARG_MESSAGE), getArguments().getStringArrayList(ARG_PARTS)), new CommandCallback() {
            @Override
            public void onCommandComplete(MailCommand command) {
                // Any status other than OK, errors and cancellation included, counts as not saved.
                boolean saved = command.getResult() instanceof CommandStatus.OK;
                // A dialog that is no longer added sends no result and is not dismissed, so that
                // outcome is dropped.
                if (isAdded()) {
                    if (saved) {
                        Toast.makeText(getActivity(), R.string.saved_to_cloud, Toast.LENGTH_SHORT).show();
                    }
                    // Failure sends RESULT_CANCELED with a retry extra set to true; success sends
                    // RESULT_OK with no data.
                    sendResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, saved ? null : new Intent().putExtra("retry", true));
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * With a target set, sendResult calls that fragment's onActivityResult with this request code.
     */
    public void setResultTarget(Fragment target, RequestCode requestCode) {
        setTarget(target, requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(getArguments().getString(ARG_TITLE)).create();
    }
}
