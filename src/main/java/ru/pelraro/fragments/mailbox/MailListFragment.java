/*
 * Shows the current folder's headers through a MailsController built over the inflated layout, and
 * keeps that folder in view. On resume it shows the folder and registers an observer on folders,
 * accounts and messages that shows it again on each change; on pause it unregisters the observer.
 * A long press starts edit mode, which rebuilds the options menu with the edit-mode items. A
 * chosen item builds an editor over the checked message ids, marks, moves or deletes them, then
 * leaves edit mode, which clears the checks. The message set as current survives recreation
 * through the saved state.
 */
package ru.pelraro.fragments.mailbox;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Collections;
import java.util.Set;

import ru.pelraro.ctrl.dialogs.FolderSelectionDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.adapter.MailMessagesAdapter;
import ru.pelraro.fragments.view.EditModeTutorialView;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessageId;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MoveTrashOperation;
import ru.pelraro.mailbox.content.impl.RemoveFromTrashOperation;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.ui.ActivityNavigationListener;
import ru.pelraro.ui.RequestCode;

/**
 * The mail list of the current folder on the main screen (see MailsController). It remembers the message opened from it
 * and whether it is in edit mode, which Back and the folder drawer end. In edit mode the toolbar offers the read
 * screen's operations on the checked messages; the first time, the edit mode's tutorial shows.
 */
public class MailListFragment extends MailsAbstractFragment implements MailMessagesAdapter.EditModeHost {

    /**
     * Key in the default shared preferences, set once the edit-mode tutorial has been shown, so
     * the tutorial appears only on the first edit mode.
     */
    private static final String PREF_EDIT_MODE_TUTORIAL_SHOWN = "edit_mode_tutorial_shown";

    /**
     * The message opened from the list: setCurrentHeader stores it, getSelectedItem returns it,
     * and the saved state keeps it across recreation.
     */
    private MailMessageId currentHeader;
    /**
     * Read by onCreateOptionsMenu, handleBackPressed and, through isEditMode, the adapter. It is
     * not saved, so a recreated fragment starts out of edit mode.
     */
    private boolean editMode;
    /**
     * Created in onCreateView, so the methods that use it can run only after the view exists.
     */
    private MailsController controller;
    /**
     * Registered only between onResume and onPause; any change to folder, account or message
     * content shows the current folder again.
     */
    private final ResourceObserver foldersObserver =
            new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                    "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts",
                    "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message") {
                @Override
                public void onChanged() {
                    showCurrentFolder();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Reads back what onSaveInstanceState wrote under the same key.
            currentHeader = savedInstanceState.getParcelable("state_current_header");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is written as a Parcelable under the key that onCreate reads.
        outState.putParcelable("state_current_header", (Parcelable) currentHeader);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_list_fragment, container, false);
        // The controller takes over the refresh layout, the list and the state line. The adapter
        // reports long presses back here through EditModeHost.
        controller = new MailsController(this, (SwipeRefreshLayout) view.findViewById(R.id.mails_refresh),
                (RecyclerView) view.findViewById(R.id.mails_list),
                (TextView) view.findViewById(R.id.mails_state));
        controller.getMailsAdapter().setEditModeHost(this);
        return view;
    }

    /**
     * The list shows the current folder of the current account, and follows them and the stored
     * messages while the list is on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        showCurrentFolder();
        // Showing the folder before registering means changes made while the fragment was paused
        // are still picked up.
        CommonDataManager.from(getActivity()).registerObserver(foldersObserver);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause means the observer stops showing the folder once the
        // fragment pauses.
        CommonDataManager.from(getActivity()).unregisterObserver(foldersObserver);
        super.onPause();
    }

    private void showCurrentFolder() {
        // The folder id is read from the data manager on each call, so a folder switched elsewhere
        // shows on the next change or resume.
        controller.showFolder(CommonDataManager.from(getActivity()).getCurrentFolderId());
    }

    @Override
    public HeadersEvent.HeadersReceiver getEventListener() {
        return controller.getEventHandler();
    }

    public void setCurrentHeader(MailMessageId header) {
        currentHeader = header;
    }

    public Object getSelectedItem() {
        return currentHeader;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * A long press on the row starts the edit mode; the first time, the tutorial shows the row's avatar (its left
     * square).
     */
    @Override
    public void enterEditMode(View row) {
        editMode = true;
        // Rebuilds the options menu so onCreateOptionsMenu now inflates the edit-mode items.
        getActivity().supportInvalidateOptionsMenu();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The tutorial shows only if the host can show it and the flag is unset. The flag is
        // stored before showing, so even an interrupted tutorial does not come back.
        if (getActivity() instanceof ActivityNavigationListener && !prefs.getBoolean(PREF_EDIT_MODE_TUTORIAL_SHOWN, false)) {
            prefs.edit().putBoolean(PREF_EDIT_MODE_TUTORIAL_SHOWN, true).apply();
            Rect avatar = new Rect();
            row.getGlobalVisibleRect(avatar);
            // Turns the row's on-screen bounds into a square at its left edge. For a row spanning
            // x 0..1080 and y 200..344, the rect becomes x 0..144 and y 200..344.
            avatar.right = avatar.left + avatar.height();
            ((ActivityNavigationListener) getActivity()).showEditModeTutorial(
                    new EditModeTutorialView.AvatarsParams(Collections.singletonList(avatar)));
        }
    }

    public void exitEditMode() {
        // Guarded, so calls from Back, the drawer or a finished action do nothing outside edit
        // mode.
        if (editMode) {
            editMode = false;
            // Clears the adapter's own checked set, then redraws every row without its check.
            controller.getMailsAdapter().getCheckedIds().clear();
            controller.getMailsAdapter().notifyDataSetChanged();
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Outside edit mode the fragment adds no items to the menu.
        if (editMode) {
            inflater.inflate(R.menu.mail_list_edit_mode, menu);
        }
    }

    /**
     * Marks, moves or deletes the checked messages as the read screen does its message, with the same editor and
     * dialogs; then the edit mode ends.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Set<String> checked = controller.getMailsAdapter().getCheckedIds();
        // The ids are copied into an array now, because exitEditMode below clears the checked set
        // that the editor would otherwise read.
        EditorFactory editorFactory = new EditorFactory.MailsEditorFactory(checked.toArray(new String[checked.size()]));
        // Holds the checked count so the result text is in the plural form for that number.
        MailsUndoStringProvider provider = new MailsUndoStringProvider(checked.size());
        CommonDataManager dataManager = CommonDataManager.from(getActivity());
        switch (item.getItemId()) {
            case R.id.edit_mode_read:
                // "Read" clears the unread mark, and "unread" sets it.
                editorFactory.createEditor(dataManager).mark(MarkOperation.UNREAD_UNSET);
                break;
            case R.id.edit_mode_unread:
                editorFactory.createEditor(dataManager).mark(MarkOperation.UNREAD_SET);
                break;
            case R.id.edit_mode_flag:
                editorFactory.createEditor(dataManager).mark(MarkOperation.FLAG_SET);
                break;
            case R.id.edit_mode_unflag:
                editorFactory.createEditor(dataManager).mark(MarkOperation.FLAG_UNSET);
                break;
            case R.id.edit_mode_move:
                FolderSelectionDialog dialog = FolderSelectionDialog.newInstance(R.string.action_move_to_folder, editorFactory,
                        provider, new WaitForActionDialogComplereFactory(), dataManager.getCurrentFolderId(), MailBoxFolder.OUTBOX);
                dialog.setRequestCode(RequestCode.MOVE_DIALOG);
                // The dialog is added without a back-stack entry; commitAllowingStateLoss lets the
                // add go through even after the state has been saved.
                getFragmentManager().beginTransaction().add(dialog, "folder_selection").commitAllowingStateLoss();
                break;
            case R.id.edit_mode_delete:
                // In Trash, delete goes through RemoveFromTrashOperation; in other folders it goes
                // through MoveTrashOperation, each with its own request code.
                if (dataManager.getCurrentFolderId() == MailBoxFolder.TRASH) {
                    new RemoveFromTrashOperation.Builder().setEditorFactory(editorFactory).setProvider(provider)
                            .setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG).setFragmentManager(getFragmentManager()).build().submit();
                } else {
                    new MoveTrashOperation.Builder().setEditorFactory(editorFactory).setProvider(provider)
                            .setRequestCode(RequestCode.REMOVE_DIALOG).setFragmentManager(getFragmentManager()).build().submit();
                }
                break;
            default:
                // Items outside the edit-mode set go to the superclass and leave edit mode as it
                // is.
                return super.onOptionsItemSelected(item);
        }
        // Edit mode ends as soon as the action is submitted, before the dialog or operation
        // finishes; the editor factory already holds the ids.
        exitEditMode();
        return true;
    }

    @Override
    public boolean handleBackPressed() {
        // In edit mode, Back only leaves edit mode and is consumed; otherwise it is left to the
        // activity.
        if (editMode) {
            exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void onFoldersDrawerOpened() {
        // Opening the folder drawer ends edit mode and clears the checks.
        exitEditMode();
    }
}
