/*
 * Lists the account's folders and lets the user rename or delete them. Every list load goes
 * through LoadFoldersEvent. It runs once in onCreate and again through reloadFolders after each
 * rename or delete request completes, so the list is refreshed from the data manager after any
 * change. Both click listeners expect the clicked view's tag to be its MailBoxFolder.
 */
package ru.pelraro.fragments.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.my.mail.R;

import ru.pelraro.fragments.adapter.FolderSettingsAdapter;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The folders settings: the account's folders, with edit (rename) and delete for the user's own
 * folders.
 */
public class FolderSettingsActivity extends BaseSettingsActivity {

    private FolderSettingsAdapter adapter;

    /**
     * Reloads whatever the command's outcome; after a failed rename or delete the list simply
     * shows the unchanged folders.
     */
    private final CommandCallback reloadFolders = new CommandCallback() {
        @Override
        public void onCommandComplete(MailCommand command) {
            runAccessEvent(new LoadFoldersEvent(FolderSettingsActivity.this));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new FolderSettingsAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameFolder((MailBoxFolder) view.getTag());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDataManager.from(FolderSettingsActivity.this).deleteFolder(((MailBoxFolder) view.getTag()).getId(),
                        reloadFolders);
            }
        });
        list.setAdapter(adapter);
        setContentView(list);
        runAccessEvent(new LoadFoldersEvent(this));
    }

    /**
     * Asks the folder's new name, starting from the old one; an empty name is refused.
     */
    private void renameFolder(final MailBoxFolder folder) {
        final EditText name = new EditText(this);
        name.setText(folder.getName());
        // The positive button gets a null listener here and its real one after show(). getButton
        // returns the button only once the dialog is shown, and a listener set on the button
        // itself keeps the dialog open when a name is refused.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.folder_edit).setView(name)
                .setPositiveButton(R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a name made only of spaces counts as empty.
                String newName = name.getText().toString().trim();
                if (newName.isEmpty()) {
                    name.setError(getString(R.string.folder_name_empty));
                } else {
                    dialog.dismiss();
                    CommonDataManager.from(FolderSettingsActivity.this).renameFolder(folder.getId(), newName, reloadFolders);
                }
            }
        });
    }

    private static class LoadFoldersEvent extends BaseAccessEvent<FolderSettingsActivity> {
        private static final long serialVersionUID = 1L;

        /**
         * Transient, so a deserialized event holds no activity until onAttach sets one.
         */
        private transient FolderSettingsActivity activity;

        LoadFoldersEvent(FolderSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // With no attached activity the load cannot run, so the event reports the data manager
            // as not ready.
            if (activity == null) {
                throw new DataManagerAccess.DataManagerNotReadyException();
            }
            activity.adapter.setFolders(CommonDataManager.from(activity).getFolders(holder));
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        public void onAttach(FolderSettingsActivity target) {
            activity = target;
        }

        @Override
        public void onDetach() {
            // Dropped on detach, so the event keeps no reference to an activity it no longer
            // serves.
            activity = null;
        }
    }
}
