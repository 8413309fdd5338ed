/*
 * Builds a folder list dialog from its arguments bundle alone. newInstance stores the title, the
 * folder ids, the factory and the editor and undo arguments. onCreateDialog makes the adapter and
 * fills it through onFoldersChanged, and a tap on an enabled row hands the folder to
 * onFolderPicked. The adapter calls onFoldersChanged back when folders change, so the list is read
 * again from the database each time. The adapter is detached in onDestroy.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.adapter.FolderMoveAdapter;
import ru.pelraro.fragments.adapter.MailFoldersAdapter;
import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Asks for the folder to move the mails to: the account's folders, without the excluded one, the
 * current one shown but not to be picked. The move then runs in the factory's dialog, which gives
 * the result under this dialog's request code.
 */
public class FolderSelectionDialog extends DialogFragmentBase implements MailFoldersAdapter.OnFoldersChangedListener {

    /**
     * Keys for this dialog's own arguments; the editor factory and undo provider sit under
     * EntityActionDialog's keys, so the move dialog can read them back the same way.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_CURRENT = "current_folder";
    private static final String ARG_EXCLUDED = "excluded_folder";
    private static final String ARG_FACTORY = "dialog_factory";

    /**
     * Created in onCreateDialog and null before that, hence the check in onDestroy.
     */
    private FolderMoveAdapter adapter;

    public static FolderSelectionDialog newInstance(int titleRes, EditorFactory editorFactory,
                                                    MailsUndoStringProvider undoProvider,
                                                    WaitForActionDialogComplereFactory dialogFactory,
                                                    long currentFolderId, long excludedFolderId) {
        FolderSelectionDialog dialog = new FolderSelectionDialog();
        // Starts from EntityActionDialog's bundle, so the editor factory and undo provider sit
        // under ARG_EDITOR_FACTORY and ARG_UNDO_PROVIDER, where onFolderPicked reads them.
        Bundle args = EntityActionDialog.arguments(editorFactory, undoProvider);
        args.putInt(ARG_TITLE, titleRes);
        args.putLong(ARG_CURRENT, currentFolderId);
        args.putLong(ARG_EXCLUDED, excludedFolderId);
        // The factory goes into the bundle as a Serializable; the bundle is what a recreated
        // fragment gets back.
        args.putSerializable(ARG_FACTORY, dialogFactory);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The current folder id is passed as the adapter's one-element list; rows the adapter
        // reports as not enabled are ignored in the click handler below.
        adapter = new FolderMoveAdapter(getActivity(), Collections.singletonList(getArguments().getLong(ARG_CURRENT)), this);
        // Must come after the adapter is created, since it ends in adapter.setFolders.
        onFoldersChanged();
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap on a row the adapter reports as disabled starts no move.
                        if (adapter.isEnabled(which)) {
                            onFolderPicked((MailBoxFolder) adapter.getFolder(which));
                        }
                    }
                })
                .create();
    }

    /**
     * The account's stored folders, the excluded one left out.
     */
    @Override
    public void onFoldersChanged() {
        List<MailBoxFolder> folders = new ArrayList<>();
        CommonDataManager dataManager = CommonDataManager.from(getActivity());
        // A null profile does not stop the read; the query still runs, with an empty login.
        MailboxProfile profile = dataManager.getMailboxContext().getProfile();
        try {
            Dao<MailBoxFolder, Integer> dao = dataManager.getDao(MailBoxFolder.class);
            // Folders come in ascending _id order, and the list keeps that order.
            for (MailBoxFolder folder : dao.queryBuilder().orderBy("_id", true).where()
                    .eq(MailBoxFolder.COL_ACCOUNT, profile == null ? "" : profile.getLogin()).query()) {
                // For example, with ARG_EXCLUDED 5 the folder with id 5 is dropped and all others
                // stay.
                if (folder.getId() != getArguments().getLong(ARG_EXCLUDED)) {
                    folders.add(folder);
                }
            }
        } catch (SQLException e) {
            // A failed read propagates unchecked to the caller, onCreateDialog or the adapter's
            // callback, and the adapter's list is left as it was.
            throw new IllegalStateException("Folders not read", e);
        }
        adapter.setFolders(folders);
    }

    private void onFolderPicked(MailBoxFolder folder) {
        // The factory decides which dialog does the move; the editor factory and undo provider are
        // passed on from this dialog's arguments.
        EntityActionDialog move = ((WaitForActionDialogComplereFactory) getArguments().getSerializable(ARG_FACTORY))
                .createMoveDialog(folder.getId(), (EditorFactory) getArguments().getSerializable(EntityActionDialog.ARG_EDITOR_FACTORY),
                        (MailsUndoStringProvider) getArguments().getSerializable(EntityActionDialog.ARG_UNDO_PROVIDER));
        // Copying the request code makes the move's result arrive as if it came from this dialog.
        move.setRequestCode(getRequestCode());
        // Allowing state loss lets the move dialog be added even after the activity has saved its
        // state, though such an add is not restored.
        getFragmentManager().beginTransaction().add(move, "MoveCompleteDialog").commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Null when the dialog was never created.
        if (adapter != null) {
            adapter.detach();
        }
        super.onDestroy();
    }
}
