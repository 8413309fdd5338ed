/*
 * Builds and saves one sender filter. newInstance puts the account name and an optional array of
 * sender addresses into the arguments. onCreateView fills the folder spinner from the account's
 * stored folders and prefills the sender field. The save button turns the field into one FROM
 * condition per address and submits a SaveFilterCommand. Spinner positions match the indices of
 * mFolders, and both showFilter and save rely on that. getFilterId and showFilter are the hooks
 * for a subclass that edits an existing filter.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.SaveFilterCommand;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A new mail filter of the account: the senders (comma-separated; given ones filled in) whose mail
 * goes to the picked folder. Saving it on the server closes the screen; a refused save is told.
 */
public class NewFilterFragment extends BaseMailFragment {
    /**
     * Argument key for the String array of sender addresses; the array may be absent, and then the
     * field starts empty.
     */
    static final String ARG_FROM_EMAILS = "from_emails";

    private EditText mFrom;
    private Spinner mFolder;
    /**
     * Folders in spinner order, read once per view creation; index i here is spinner position i.
     */
    private List<MailBoxFolder> mFolders;

    public static NewFilterFragment newInstance(String accountName, String[] fromEmails) {
        NewFilterFragment fragment = new NewFilterFragment();
        Bundle args = new Bundle();
        args.putString(FiltersFragment.ARG_ACCOUNT_NAME, accountName);
        args.putStringArray(ARG_FROM_EMAILS, fromEmails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_filter, container, false);
        mFrom = (EditText) view.findViewById(R.id.filter_from);
        mFolder = (Spinner) view.findViewById(R.id.filter_folder);
        mFolders = CommonDataManager.from(getActivity()).getFolders(FiltersFragment.getAccountName(this));
        List<String> names = new ArrayList<>();
        for (MailBoxFolder folder : mFolders) {
            names.add(folder.getName());
        }
        mFolder.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names));
        String[] fromEmails = getArguments().getStringArray(ARG_FROM_EMAILS);
        // Prefilled only on first creation, so the prefill does not overwrite the text the
        // EditText restores from saved state.
        if (savedInstanceState == null && fromEmails != null) {
            // For the array {"a", "b"} the field reads "a, b".
            mFrom.setText(TextUtils.join(", ", fromEmails));
        }
        view.findViewById(R.id.save_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    /**
     * The server's id of the filter edited; null for a new one.
     */
    protected String getFilterId() {
        return null;
    }

    protected void showFilter(Filter filter) {
        List<String> values = new ArrayList<>();
        for (FilterCondition condition : filter.getConditions()) {
            values.add(condition.getValue());
        }
        mFrom.setText(TextUtils.join(", ", values));
        // There is no break, so if several folders match, the last one is selected; with no match
        // the spinner keeps its current position.
        for (int i = 0; i < mFolders.size(); i++) {
            if (mFolders.get(i).getId() == filter.getFolderId()) {
                mFolder.setSelection(i);
            }
        }
    }

    private void save() {
        Filter filter = new Filter();
        filter.setId(getFilterId());
        filter.setFolderId(mFolders.get(mFolder.getSelectedItemPosition()).getId());
        // Splits on commas, trims each part and skips blank ones: "a, ,b," gives two conditions, a
        // and b. An empty field gives a filter with no conditions.
        for (String from : mFrom.getText().toString().split(",")) {
            if (!from.trim().isEmpty()) {
                filter.getConditions().add(new FilterCondition(FilterCondition.FIELD_FROM, from.trim()));
            }
        }
        CommonDataManager.from(getActivity()).submitRequest(
                new SaveFilterCommand(getActivity(), FiltersFragment.getAccountName(this), filter), new CommandCallback() {
                    @Override
                    public void onCommandComplete(MailCommand command) {
                        // The save may finish after the fragment is gone; this check keeps
                        // getActivity() from being used while the fragment is not added.
                        if (!isAdded()) {
                            return;
                        }
                        if (CommandStatusHelper.statusOK(command.getResult())) {
                            // A successful save closes the whole hosting activity, not just this
                            // fragment.
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), R.string.operation_unsuccess, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
