/*
 * Lets the user pick device contacts that have an email address and share a text with them by
 * mail, logging view and send analytics. The loader queries the contacts provider's email rows,
 * and readContacts turns each row with a non-empty address into a Contact. createShareCommand
 * wraps the chosen contacts, login and share text in a ShareMailCommand. The label comes from an
 * intent extra, with a resource default.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.ShareMailCommand;
import ru.pelraro.mailbox.content.contact.Contact;

public class RegShareEmailChooserFragment extends MailContactsChooserFragment {

    /**
     * The context is the activity when the fragment is added, otherwise a new AnalyticsAware. The
     * event is logged only when the context is not AnalyticsAware, so nothing is logged before
     * attachment.
     */
    @Analytics
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsAware();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Type", "Email");
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).logEvent("Social_Links_View", params);
        }
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        return new EmailContactsLoader(getActivity());
    }

    @Override
    protected MailCommand createShareCommand(List<Contact> selection) {
        return new ShareMailCommand(getActivity().getApplicationContext(), new ShareMailCommand.Params(getLogin(), selection, getShareText()));
    }

    @Override
    protected int getErrorMessageRes() {
        return R.string.reg_share_mail_error;
    }

    /**
     * super.onSend runs first, then the same context rule as onCreate decides whether a send event
     * with Type Email and Action Send is logged.
     */
    @Analytics
    @Override
    protected void onSend() {
        super.onSend();
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new AnalyticsAware();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Type", "Email");
        params.put("Action", "Send");
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).logEvent("Social_Links_Action", params);
        }
    }

    /**
     * The intent extra's key is itself a string resource. When the extra is absent, the default
     * label is formatted with the main domain string.
     */
    @Override
    protected String getLabel() {
        Intent intent = getActivity().getIntent();
        String mailLabel = intent.getStringExtra(getString(R.string.extra_email_fragment_label_key));
        return mailLabel == null ? getString(R.string.reg_share_chooser_mail_label, getString(R.string.main_domain)) : mailLabel;
    }

    protected static class EmailContactsLoader extends MailContactsChooserFragment.ContactsCursorLoader {

        public EmailContactsLoader(Context context) {
            super(context);
        }

        @Override
        protected Uri getContactsUri() {
            return ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        }

        /**
         * Rows come in the query's sort order. The LinkedHashSet keeps that order and drops a
         * contact only when Contact's equality matches an earlier one. Rows whose address is null
         * or empty are skipped, on top of the selection filter.
         */
        @Override
        protected Collection<Contact> readContacts(Cursor cursor) {
            Set<Contact> result = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                if (!TextUtils.isEmpty(email)) {
                    Contact contact = new Contact();
                    contact.setId(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)));
                    contact.setDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)));
                    contact.setConnectData(email);
                    result.add(contact);
                }
            }
            return result;
        }

        /**
         * The three columns named here are the ones readContacts looks up by name; removing one
         * makes getColumnIndex return -1 there.
         */
        @Override
        protected String[] createProjection() {
            return new String[]{
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                    , ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                    , ContactsContract.CommonDataKinds.Email.DATA
            };
        }

        /**
         * Leaves out null, empty and single-hyphen addresses on the provider side.
         */
        @Override
        protected String createSelection() {
            return ContactsContract.CommonDataKinds.Email.DATA + " IS NOT NULL"
                    + " AND " + ContactsContract.CommonDataKinds.Email.DATA + " != ''"
                    + " AND " + ContactsContract.CommonDataKinds.Email.DATA + " != '-'";
        }

        /**
         * Sorts by display name ignoring case, so the chooser lists contacts alphabetically.
         */
        @Override
        protected String createSortOrder() {
            return ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE NOCASE ASC";
        }
    }
}
