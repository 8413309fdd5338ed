/*
 * newInstance stores a ContactInfo in the fragment's arguments as a Serializable, and
 * onCreateDialog reads it back to fill the name, address and avatar of an inflated layout placed
 * inside an AlertDialog. Because the contact lives in the arguments, it is still there when the
 * system recreates the dialog fragment.
 */
package ru.pelraro.fragments.mailbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.Serializable;

import ru.pelraro.AvatarLoader;

/**
 * The card of an address of a message: avatar, name and address.
 */
public class ContactInfoFragment extends DialogFragment {

    private static final String ARG_CONTACT = "contact";

    public static ContactInfoFragment newInstance(ContactInfo contactInfo) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT, contactInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Precondition: the fragment was built by newInstance, because a missing arguments bundle
        // or contact would make this line or the next ones fail.
        ContactInfo contact = (ContactInfo) getArguments().getSerializable(ARG_CONTACT);
        View view = View.inflate(getActivity(), R.layout.contact_info, null);
        ((TextView) view.findViewById(R.id.contact_name)).setText(contact.getName());
        ((TextView) view.findViewById(R.id.contact_email)).setText(contact.getEmail());
        AvatarLoader.from(getActivity()).withName(contact.getName())
                .load((ImageView) view.findViewById(R.id.avatar), contact.getEmail(), getActivity());
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    /**
     * The value carried through the arguments bundle. The fixed serialVersionUID lets a saved
     * instance be read back as the same class version. This dialog keeps displayString but never
     * shows it.
     */
    public static class ContactInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String email;
        private final String name;
        private final String displayString;

        public ContactInfo(String email, String name, String displayString) {
            this.email = email;
            this.name = name;
            this.displayString = displayString;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public String getDisplayString() {
            return displayString;
        }
    }
}
