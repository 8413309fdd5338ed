package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailMessageId;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The mail list of the current folder on the main screen (see MailsController). It remembers the message opened from it
 * and whether it is in edit mode, which Back and the folder drawer end.
 */
public class MailListFragment extends MailsAbstractFragment {

    private MailMessageId currentHeader;
    private boolean editMode;
    private MailsController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_list_fragment, container, false);
        controller = new MailsController(this, (RecyclerView) view.findViewById(R.id.mails_list),
                (TextView) view.findViewById(R.id.mails_state));
        return view;
    }

    /**
     * The list shows the current folder.
     */
    @Override
    public void onResume() {
        super.onResume();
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
