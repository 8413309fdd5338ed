/*
 * onResume sends FiltersCommand, and on success it refills mFilters and the adapter in the same
 * order. Each row is built by describe from the conditions' values and the target folder's name.
 * Because mFilters and the adapter share positions, onItemClick maps a tapped row straight to its
 * filter id. The edit and add screens are reached through implicit intents whose actions come from
 * string resources, limited to this app's package and carrying the resolved account name.
 * getAccountName is package-visible so that EditFilterFragment resolves the account the same way.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.FiltersCommand;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The mail filters of the account (extra "account_name"; empty: the current account), loaded from
 * the server each time the screen shows. A tap on a filter opens it for editing, the add button
 * opens a new one.
 */
public class FiltersFragment extends BaseMailFragment implements AdapterView.OnItemClickListener {
    /**
     * The same key is used in the fragment arguments and in the intent extras, so the value passes
     * unchanged from the incoming intent to the fragment and on to the next screen.
     */
    static final String ARG_ACCOUNT_NAME = "account_name";
    static final String ARG_FILTER_ID = "filter_id";

    /**
     * The filters in display order: row i of the list view is mFilters.get(i).
     */
    private final List<Filter> mFilters = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static Fragment newInstance(Intent intent) {
        FiltersFragment fragment = new FiltersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT_NAME, intent.getStringExtra(ARG_ACCOUNT_NAME));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A missing or empty argument falls back to the login of the current profile, so an extra of
     * "" gives the signed-in login. The fragment must be attached to an activity.
     */
    static String getAccountName(Fragment fragment) {
        String accountName = fragment.getArguments().getString(ARG_ACCOUNT_NAME);
        return TextUtils.isEmpty(accountName)
                ? CommonDataManager.from(fragment.getActivity()).getMailboxContext().getProfile().getLogin() : accountName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filters, container, false);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.filters_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        view.findViewById(R.id.add_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createIntent(R.string.action_add_filter));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonDataManager.from(getActivity()).submitRequest(new FiltersCommand(getActivity(), getAccountName(this)),
                new CommandCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onCommandComplete(MailCommand command) {
                        // The response may come after the user has left; using getActivity or the
                        // adapter at that point would not work.
                        if (!isAdded()) {
                            return;
                        }
                        Object status = command.getResult();
                        // A failed load shows a toast and keeps the previous rows.
                        if (!CommandStatusHelper.statusOK(status)) {
                            Toast.makeText(getActivity(), R.string.operation_unsuccess, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The list and the adapter are cleared and refilled together, which keeps
                        // positions aligned for onItemClick.
                        mFilters.clear();
                        mFilters.addAll((List<Filter>) ((CommandStatus<?>) status).getData());
                        mAdapter.clear();
                        // The stored folders of the account are read once per response and used to
                        // name each filter's target folder.
                        List<MailBoxFolder> folders = CommonDataManager.from(getActivity())
                                .getFolders(getAccountName(FiltersFragment.this));
                        for (Filter filter : mFilters) {
                            mAdapter.add(describe(filter, folders));
                        }
                    }
                });
    }

    /**
     * Joins the condition values with ", " and names the target folder, falling back to the folder
     * id as a number when no folder has that id. Example: values "a@x" and "b@x" with folder id 5
     * named Work fill filter_description with "a@x, b@x" and "Work"; if no folder has id 5, the
     * second part is "5". When several folders share the id, the last one wins, and with no
     * conditions the first part is empty.
     */
    private String describe(Filter filter, List<MailBoxFolder> folders) {
        List<String> values = new ArrayList<>();
        for (FilterCondition condition : filter.getConditions()) {
            values.add(condition.getValue());
        }
        String folder = String.valueOf(filter.getFolderId());
        for (MailBoxFolder candidate : folders) {
            if (candidate.getId() == filter.getFolderId()) {
                folder = candidate.getName();
            }
        }
        return getString(R.string.filter_description, TextUtils.join(", ", values), folder);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(createIntent(R.string.action_edit_filter).putExtra(ARG_FILTER_ID, mFilters.get(position).getId()));
    }

    /**
     * setPackage keeps the implicit action inside this app. The account name is resolved here, so
     * the next screen gets the concrete login even when this fragment's argument was empty.
     */
    private Intent createIntent(int actionRes) {
        return new Intent(getString(actionRes)).setPackage(getActivity().getPackageName())
                .putExtra(ARG_ACCOUNT_NAME, getAccountName(this));
    }
}
