package ru.pelraro.fragments.mailbox;

import android.support.v4.app.Fragment;

/**
 * A fragment that access events can report to (see ru.pelraro.mailbox.content.FragmentAccessEvent).
 */
public abstract class AccessibleFragment extends Fragment {
}
