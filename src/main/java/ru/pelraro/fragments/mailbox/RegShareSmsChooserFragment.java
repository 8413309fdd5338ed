/*
 * Lets the user pick device contacts that have a phone number and share a text with them by SMS,
 * logging view and send analytics. The loader queries the contacts provider's phone rows;
 * readContacts keeps a row only when its number passes isPhoneNumber. createShareCommand wraps the
 * chosen contacts, login and share text in a ShareSmsCommand. The label comes from an intent
 * extra, with a resource default.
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
import java.util.regex.Pattern;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.server.ShareSmsCommand;
import ru.pelraro.mailbox.content.contact.Contact;

public class RegShareSmsChooserFragment extends MailContactsChooserFragment {

    /**
     * When the fragment is not added, the context is a new AnalyticsAware, which the check
     * excludes, so no view event is logged. When added, the activity is used.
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
        params.put("Type", "Sms");
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).logEvent("Social_Links_View", params);
        }
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        return new PhoneContactsLoader(getActivity());
    }

    @Override
    protected MailCommand createShareCommand(List<Contact> selection) {
        return new ShareSmsCommand(getActivity().getApplicationContext(), new ShareSmsCommand.Params(getLogin(), selection, getShareText()));
    }

    @Override
    protected int getErrorMessageRes() {
        return R.string.reg_share_sms_error;
    }

    /**
     * The extra's key is a string resource. When it is missing, the default label is formatted
     * with the main domain string.
     */
    @Override
    protected String getLabel() {
        Intent intent = getActivity().getIntent();
        String smsLabel = intent.getStringExtra(getString(R.string.extra_sms_fragment_label_key));
        return smsLabel == null ? getString(R.string.reg_share_chooser_sms_label, getString(R.string.main_domain)) : smsLabel;
    }

    /**
     * super.onSend runs first. The send event, Type Sms and Action Send, follows the same context
     * rule as onCreate.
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
        params.put("Type", "Sms");
        params.put("Action", "Send");
        if (!(context instanceof AnalyticsAware)) {
            AnalyticsTracker.from(context).logEvent("Social_Links_Action", params);
        }
    }

    protected static class PhoneContactsLoader extends MailContactsChooserFragment.ContactsCursorLoader {

        /**
         * With matches(), the whole string must be an optional leading plus followed by one or
         * more digits, dots, spaces, parentheses or hyphens. For example "+7 (495) 123-45-67"
         * passes, while "12 ext 3" fails on the letters. The lazy quantifier makes no difference
         * under matches().
         */
        private final Pattern phonePattern = Pattern.compile("^\\+?[0-9. ()-]+?");

        public PhoneContactsLoader(Context context) {
            super(context);
        }

        /**
         * Null and empty strings are rejected before the pattern is used.
         */
        boolean isPhoneNumber(String phoneNumber) {
            if (TextUtils.isEmpty(phoneNumber)) {
                return false;
            }
            return phonePattern.matcher(phoneNumber).matches();
        }

        @Override
        protected Uri getContactsUri() {
            return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        }

        /**
         * The number is checked in Java as well as by the selection, so entries such as names
         * stored in the number field are dropped. Kept rows stay in sort order in the
         * LinkedHashSet.
         */
        @Override
        protected Collection<Contact> readContacts(Cursor cursor) {
            Set<Contact> result = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (isPhoneNumber(phoneNumber)) {
                    Contact contact = new Contact();
                    contact.setId(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                    contact.setDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                    contact.setConnectData(phoneNumber);
                    result.add(contact);
                }
            }
            return result;
        }

        /**
         * readContacts reads exactly these three columns by name.
         */
        @Override
        protected String[] createProjection() {
            return new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    , ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    , ContactsContract.CommonDataKinds.Phone.NUMBER
            };
        }

        /**
         * Excludes null, empty and single-hyphen numbers in the query. A lone hyphen would pass
         * phonePattern, so this clause is what removes it.
         */
        @Override
        protected String createSelection() {
            return ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL"
                    + " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " != ''"
                    + " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " != '-' ";
        }

        @Override
        protected String createSortOrder() {
            return ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC";
        }
    }
}
