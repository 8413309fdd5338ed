/*
 * Checks that the mailbox may write to external storage before a fragment's work runs, and reports
 * when that check is cancelled. access builds a MailboxAccessChecker from the fragment's activity
 * and the data manager's mailbox context, and asks it for WRITE_EXTERNAL_STORAGE. onCancelled may
 * show a hint and then always completes the event.
 */
package ru.pelraro.fragments.mailbox;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.MailboxAccessChecker;

public abstract class PermissionCheckEvent<T extends AccessibleFragment> extends FragmentAccessEvent<T> {

    protected PermissionCheckEvent(T fragment) {
        super(fragment);
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        Fragment frm = getFragmentOrThrow();
        CommonDataManager manager = getDataManagerOrThrow();
        MailboxAccessChecker accessChecker = new MailboxAccessChecker(frm.getActivity(), manager.getMailboxContext(), manager);
        accessChecker.checkPermissions(Permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The toast appears only when the fragment still exists, is added, and the permission can no
     * longer be requested; isAdded guards getString and getActivity, which need an attached
     * fragment. Either way the event is completed and true is returned.
     */
    @Override
    public boolean onCancelled() {
        AccessibleFragment fragment = getFragment();
        if(fragment != null && fragment.isAdded() && Permission.WRITE_EXTERNAL_STORAGE.cannotBeRequested(fragment.getActivity())) {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.permission_external_storage_attach), Toast.LENGTH_SHORT).show();
        }
        onEventComplete();
        return true;
    }
}
