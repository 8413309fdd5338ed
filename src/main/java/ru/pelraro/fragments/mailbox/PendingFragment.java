/*
 * Mailbox fragment that only inflates the pending layout and tags its root view with item id -2.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

public class PendingFragment extends AbstractMailboxFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the XML root are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.pending_fragment, null);
        // item id that marks the pending view
        rootView.setTag(R.id.tag_item_id, Long.valueOf(-2L));
        return rootView;
    }
}
