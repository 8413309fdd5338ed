/*
 * Downloads an image by URL and saves it to a destination file as a permission-checked fragment
 * event. access runs the parent's check, submits a LoadImageCommand for the account and shows a
 * progress dialog. Both commands report to onComplete with this event as listener: after the load,
 * the bitmap is handed to a SaveImageCommand; after the save, the dialog is dismissed, a toast
 * names the folder and the subclass receives onSuccess. A missing bitmap or a failed save
 * dismisses the dialog and shows an error toast through onError.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.my.mail.R;

import java.io.File;

import ru.pelraro.ctrl.dialogs.ProgressDialog;
import ru.pelraro.mailbox.cmd.LoadImageCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.attachments.SaveImageCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;

abstract class SaveImageEvent<T extends AccessibleFragment> extends PermissionCheckEvent<T> {

    private final String mAccount;
    private final String mUrl;
    private final String mDestination;

    SaveImageEvent(T fragment, String account, String url, String destination) {
        super(fragment);
        mAccount = account;
        mUrl = url;
        mDestination = destination;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        // The parent's check runs first; if it throws, neither the download nor the dialog starts.
        super.access(accessCallBackHolder);
        Context context = getFragmentOrThrow().getContext();
        getDataManagerOrThrow().submitRequest(new LoadImageCommand(context,
                LoadImageCommand.Downloader.COMMON,
                new LoadImageCommand.Params.Builder(mUrl)
                        .setAccount(mAccount)
                        .build(context)), this);
        // The dialog is shown after the request is submitted, targeted at the fragment, and is
        // found again by its "save_image_progress" tag when dismissing.
        showProgress(getAppContextOrThrow(), getFragmentOrThrow());
    }

    private void showProgress(Context context, T fragment) {
        ProgressDialog progressDialog = ProgressDialog.newInstance(context.getResources().getString(R.string.downloading));
        progressDialog.setTargetFragment(fragment, RequestCode.PROGRESS.id());
        // commitAllowingStateLoss lets the dialog be added even after the fragment's state was
        // saved, though the addition is then lost on restore.
        fragment.getFragmentManager().beginTransaction().add(progressDialog, "save_image_progress").commitAllowingStateLoss();
    }

    private void dismissProgress(T fragment) {
        ProgressDialog progressDialog = findProgressDialog(fragment);
        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Nullable
    private ProgressDialog findProgressDialog(T fragment) {
        // A fragment that is no longer added gets null here, so dismissProgress does nothing.
        if (fragment.isAdded()) {
            return (ProgressDialog) fragment.getFragmentManager().findFragmentByTag("save_image_progress");
        }
        return null;
    }

    @Override
    public void onComplete(T fragment, MailCommand command) {
        // Both commands report back to this same event, so the command's type decides which step
        // finished.
        if (command instanceof LoadImageCommand) {
            onImageLoaded(fragment, (LoadImageCommand) command);
        } else if (command instanceof SaveImageCommand) {
            onFileSaved(fragment, command);
        }
    }

    private void onImageLoaded(T fragment, LoadImageCommand command) {
        LoadImageCommand.ImageResult result = (LoadImageCommand.ImageResult) command.getResult();
        BitmapDrawable bitmap = result.getDrawable();
        if (bitmap != null) {
            Bitmap bitmapToSave = bitmap.getBitmap();
            CommonDataManager dataManager = getDataManager();
            if (dataManager != null) {
                // The save is submitted with this event as listener, so its completion returns to
                // onComplete as a SaveImageCommand while the dialog stays up.
                dataManager.submitRequest(new SaveImageCommand(new SaveImageCommand.SaveImageParams(bitmapToSave, mDestination)), this);
            }
        } else {
            dismissProgress(fragment);
            onError(fragment);
        }
    }

    private void onFileSaved(T fragment, MailCommand command) {
        dismissProgress(fragment);
        if (CommandStatusHelper.statusOK(command.getResult())) {
            // On success the status data holds the saved File, and its parent directory is shown
            // to the user.
            File file = (File) ((CommandStatus) command.getResult()).getData();
            String toastPhrase = fragment.getString(R.string.file_saved_in_folder, file.getParent());
            Toast.makeText(fragment.getActivity(), toastPhrase, Toast.LENGTH_LONG).show();
            onSuccess(fragment, mUrl, file);
        } else {
            onError(fragment);
        }
    }

    /**
     * Subclasses may override this; the default only shows a toast naming the URL.
     */
    protected void onError(T fragment) {
        String toastPhrase = fragment.getString(R.string.error_file_loading, mUrl);
        Toast.makeText(fragment.getActivity(), toastPhrase, Toast.LENGTH_LONG).show();
    }

    abstract void onSuccess(T t, String url, File file);
}
