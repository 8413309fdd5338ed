/*
 * newInstance puts the filter id and the account name into the arguments under the keys
 * FiltersFragment defines. The first time the view is created, it fetches every filter of the
 * account from the server and passes the one whose id equals getFilterId to the inherited
 * showFilter. The account is resolved with FiltersFragment.getAccountName, so an empty name means
 * the current login.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.FiltersCommand;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A mail filter of the account (by its id), loaded from the server, to change and save.
 */
public class EditFilterFragment extends NewFilterFragment {

    public static EditFilterFragment newInstance(String filterId, String accountName) {
        EditFilterFragment fragment = new EditFilterFragment();
        Bundle args = new Bundle();
        args.putString(FiltersFragment.ARG_FILTER_ID, filterId);
        args.putString(FiltersFragment.ARG_ACCOUNT_NAME, accountName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getFilterId() {
        return getArguments().getString(FiltersFragment.ARG_FILTER_ID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment is recreated, no request is sent and the form is left as the restored
        // state has it.
        if (savedInstanceState != null) {
            return;
        }
        // The account's whole list of filters is fetched and then scanned for the one id.
        CommonDataManager.from(getActivity()).submitRequest(new FiltersCommand(getActivity(), FiltersFragment.getAccountName(this)),
                new CommandCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onCommandComplete(MailCommand command) {
                        Object status = command.getResult();
                        // The callback can arrive after the fragment has been detached. In that
                        // case, or when the status failed, nothing is shown and no error is
                        // reported.
                        if (!isAdded() || !CommandStatusHelper.statusOK(status)) {
                            return;
                        }
                        // The cast relies on the command's data being a List<Filter>. Every filter
                        // with an equal id is passed to showFilter, so duplicate ids show more
                        // than once; if no id matches, nothing is shown.
                        for (Filter filter : (List<Filter>) ((CommandStatus<?>) status).getData()) {
                            if (filter.getId().equals(getFilterId())) {
                                showFilter(filter);
                            }
                        }
                    }
                });
    }
}
