/*
 * Subclasses supply the label, the share command and the error message, and they supply the
 * contacts query through their own ContactsCursorLoader subclass. onCreateLoader is left to them
 * as well. mContacts and the multiple-choice adapter are filled together in onLoadFinished, so row
 * i is contact i, and onSend relies on this to map checked positions back to contacts. Loading
 * starts through initLoader with id 0, either directly in onActivityCreated or after the
 * permission has been granted. getLogin and getShareText are helpers for subclasses building the
 * command or its text.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.contact.Contact;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Invites the picked contacts of the phone's address book: once READ_CONTACTS is granted (asked for
 * first), the loader reads them, the send button runs the share command for the checked ones, and a
 * refused share is told.
 */
public abstract class MailContactsChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Contact>> {

    /**
     * Kept in the same order as the adapter's rows.
     */
    private final List<Contact> mContacts = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mList;

    /**
     * Receives only the checked contacts, which is an empty list when nothing is checked.
     */
    protected abstract MailCommand createShareCommand(List<Contact> selection);

    protected abstract int getErrorMessageRes();

    protected abstract String getLabel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_chooser, container, false);
        ((TextView) view.findViewById(R.id.contacts_label)).setText(getLabel());
        // The multiple-choice row layout shows the checked state that mList tracks.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        mList = (ListView) view.findViewById(R.id.contacts_list);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(mAdapter);
        view.findViewById(R.id.send_invitations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The permission is checked every time the activity is created. initLoader with an id
        // already in use reuses that loader rather than starting a second one.
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            new NewMailHelper(this).requestPermission(Permission.READ_CONTACTS);
        }
    }

    /** The address book is read once READ_CONTACTS is granted; refused, the list stays empty. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and results are not inspected; the permission state is read again
        // instead, so a grant from any request starts the load.
        if (Permission.READ_CONTACTS.isGranted(getActivity())) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> contacts) {
        mContacts.clear();
        // The contacts are copied into the fragment's own list, and the adapter gets one two-line
        // string per contact, with the name above the connect data.
        mContacts.addAll(contacts);
        mAdapter.clear();
        for (Contact contact : contacts) {
            mAdapter.add(contact.getDisplayName() + "\n" + contact.getConnectData());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> loader) {
        // Both lists are emptied together when the loader's data goes away, so no row is left
        // pointing at a released contact.
        mContacts.clear();
        mAdapter.clear();
    }

    /**
     * Walks positions 0 to size-1 against the checked state. For example, with three contacts and
     * rows 0 and 2 checked, the selection is contacts 0 and 2. With nothing checked, the command
     * is still sent with an empty selection.
     */
    protected void onSend() {
        List<Contact> selection = new ArrayList<>();
        for (int i = 0; i < mContacts.size(); i++) {
            if (mList.isItemChecked(i)) {
                selection.add(mContacts.get(i));
            }
        }
        CommonDataManager.from(getActivity()).submitRequest(createShareCommand(selection), new CommandCallback() {
            @Override
            public void onCommandComplete(MailCommand command) {
                // Only failures are shown, and only while the fragment is attached; success is
                // silent.
                if (isAdded() && !CommandStatusHelper.statusOK(command.getResult())) {
                    Toast.makeText(getActivity(), getErrorMessageRes(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects a current profile, because the result is used without a null check.
     */
    protected String getLogin() {
        return CommonDataManager.from(getActivity()).getMailboxContext().getProfile().getLogin();
    }

    protected String getShareText() {
        return getString(R.string.reg_share_text, getString(R.string.main_domain));
    }

    /**
     * Reads the contacts of a kind (e-mail addresses, phone numbers) off the main thread.
     */
    protected abstract static class ContactsCursorLoader extends AsyncTaskLoader<List<Contact>> {

        public ContactsCursorLoader(Context context) {
            super(context);
        }

        protected abstract Uri getContactsUri();

        protected abstract Collection<Contact> readContacts(Cursor cursor);

        protected abstract String[] createProjection();

        protected abstract String createSelection();

        protected abstract String createSortOrder();

        @Override
        protected void onStartLoading() {
            // No result is cached: every start forces a new query.
            forceLoad();
        }

        @Override
        public List<Contact> loadInBackground() {
            // The selection arguments are null, so createSelection must return a complete clause
            // without ? placeholders.
            Cursor cursor = getContext().getContentResolver().query(getContactsUri(), createProjection(),
                    createSelection(), null, createSortOrder());
            // A null cursor gives an empty list instead of an error.
            if (cursor == null) {
                return new ArrayList<>();
            }
            try {
                // The collection from readContacts is copied into a list before finally closes the
                // cursor, so the result does not depend on the open cursor.
                return new ArrayList<>(readContacts(cursor));
            } finally {
                cursor.close();
            }
        }
    }
}
