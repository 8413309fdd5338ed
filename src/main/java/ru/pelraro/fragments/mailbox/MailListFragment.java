package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailMessageId;

/**
 * The mail list of the current folder on the main screen. It remembers the message opened from it
 * and whether it is in edit mode, which Back and the folder drawer end.
 */
public class MailListFragment extends MailsAbstractFragment {

    private MailMessageId currentHeader;
    private boolean editMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mail_list_fragment, container, false);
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
