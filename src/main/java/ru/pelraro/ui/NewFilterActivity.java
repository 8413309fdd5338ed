/*
 * Opens either the edit form for an existing mail filter or the form for a new one, chosen by the
 * intent action, on a fresh start only. The account name comes from the account_name extra,
 * falling back to the current profile login when it is empty or missing. Edit passes the filter_id
 * extra, add passes the from_emails array, and any other action leaves the container empty.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.EditFilterFragment;
import ru.pelraro.fragments.mailbox.NewFilterFragment;

public class NewFilterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.NewFilterActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            // Read before the intent check even though it is used only as the fallback account
            // name.
            String login = getMailboxProvider().getMailboxContext().getProfile().getLogin();
            if (getIntent() != null) {
                String accountName = getIntent().getStringExtra("account_name");
                if (TextUtils.isEmpty(accountName)) {
                    accountName = login;
                }
                // Actions are compared with string resources, so the caller must build the intent
                // with the same resource values.
                if (getIntent().getAction().equals(getString(R.string.action_edit_filter))) {
                    addFragment(R.id.fragment_container,
                            EditFilterFragment.newInstance(getIntent().getStringExtra("filter_id"), accountName));
                } else if (getIntent().getAction().equals(getString(R.string.action_add_filter))) {
                    addFragment(R.id.fragment_container,
                            NewFilterFragment.newInstance(accountName, getIntent().getStringArrayExtra("from_emails")));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.NewFilterActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.NewFilterActivity");
        super.onStart();
    }
}
