package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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
 * The folders settings: the account's folders, with edit and delete for the user's own folders.
 */
public class FolderSettingsActivity extends BaseSettingsActivity {

    private FolderSettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new FolderSettingsAdapter(this, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDataManager.from(FolderSettingsActivity.this).deleteFolder(((MailBoxFolder) view.getTag()).getId(),
                        new CommandCallback() {
                            @Override
                            public void onCommandComplete(MailCommand command) {
                                runAccessEvent(new LoadFoldersEvent(FolderSettingsActivity.this));
                            }
                        });
            }
        });
        list.setAdapter(adapter);
        setContentView(list);
        runAccessEvent(new LoadFoldersEvent(this));
    }

    private static class LoadFoldersEvent extends BaseAccessEvent<FolderSettingsActivity> {
        private static final long serialVersionUID = 1L;

        private transient FolderSettingsActivity activity;

        LoadFoldersEvent(FolderSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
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
            activity = null;
        }
    }
}
