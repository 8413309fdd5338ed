package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailMessageId;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;

/**
 * The mail list of the current folder on the main screen (see MailsController). It remembers the message opened from it
 * and whether it is in edit mode, which Back and the folder drawer end.
 */
public class MailListFragment extends MailsAbstractFragment {

    private MailMessageId currentHeader;
    private boolean editMode;
    private MailsController controller;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_list_fragment, container, false);
        controller = new MailsController(this, (SwipeRefreshLayout) view.findViewById(R.id.mails_refresh),
                (RecyclerView) view.findViewById(R.id.mails_list),
                (TextView) view.findViewById(R.id.mails_state));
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
        CommonDataManager.from(getActivity()).registerObserver(foldersObserver);
    }

    @Override
    public void onPause() {
        CommonDataManager.from(getActivity()).unregisterObserver(foldersObserver);
        super.onPause();
    }

    private void showCurrentFolder() {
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

    public boolean isEditMode() {
        return editMode;
    }

    public void exitEditMode() {
        editMode = false;
    }

    @Override
    public boolean handleBackPressed() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void onFoldersDrawerOpened() {
        exitEditMode();
    }
}
