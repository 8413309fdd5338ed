/*
 * Ties a serializable access event to the fragment that started it: the fragment and the
 * application context are transient, so after a restore they are null until onAttach sets them
 * again, while the logical-completion flag survives. Command results reach the subclass hooks only
 * while a fragment is attached; a refused folder opens the password dialog on that fragment;
 * onEventComplete takes the event out of the fragment's watched detachables.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.v4.app.Fragment;

import ru.pelraro.ctrl.dialogs.FolderLoginDialog;
import ru.pelraro.fragments.mailbox.AccessEventHandler;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.SingleCommandListener;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * An access event of a fragment. It holds the fragment only while it is attached, passes the
 * results of its commands to it, and leaves the fragment's watched events when complete.
 */
public abstract class FragmentAccessEvent<T extends Fragment> extends BaseAccessEvent<T>
        implements CommandCallback, SingleCommandListener {

    private static final long serialVersionUID = 1L;

    private transient T mFragment;
    private transient Context mAppContext;
    private boolean mLogicallyComplete;

    protected FragmentAccessEvent(T fragment) {
        setFragment(fragment);
    }

    public void onComplete(T fragment, MailCommand command) {
    }

    public <R> void onComplete(T fragment, MailCommand<?, R> command, R result) {
    }

    /**
     * The event's command has ended: the event is logically complete.
     */
    @Override
    public void onCommandComplete(MailCommand command) {
        // Set before the fragment check, so a command that ends while detached still marks the
        // event complete, but its onComplete hook is not called then.
        mLogicallyComplete = true;
        T fragment = getFragment();
        if (fragment != null) {
            onComplete(fragment, command);
        }
    }

    @Override
    public <R> void onSingleComplete(MailCommand<?, R> command, R result) {
        T fragment = getFragment();
        if (fragment != null) {
            onComplete(fragment, command, result);
        }
    }

    /**
     * The folder the event needs is protected: its password is asked for over the fragment's
     * screen, and the event runs again once the folder is open.
     */
    @Override
    public void onFolderAccessDenied(AccessCallBack callback, MailBoxFolder folder) {
        T fragment = getFragment();
        // isAdded is checked before getFragmentManager is used, so a fragment that is not in an
        // activity gets no dialog.
        if (fragment != null && fragment.isAdded()) {
            FolderLoginDialog.newInstance(folder, this).show(fragment.getFragmentManager(), "folder_login");
        }
    }

    protected void onEventComplete() {
        // A detached fragment is null and fails the instanceof test, so nothing is removed then.
        if (mFragment instanceof AccessEventHandler) {
            ((AccessEventHandler) mFragment).removeDetachable(this);
        }
    }

    protected T getFragment() {
        return mFragment;
    }

    protected T getFragmentOrThrow() throws AccessibilityException {
        if (mFragment == null) {
            throw new AccessibilityException("The fragment of " + this + " is detached");
        }
        return mFragment;
    }

    protected Context getAppContext() {
        return mAppContext;
    }

    protected Context getAppContextOrThrow() throws AccessibilityException {
        if (mAppContext == null) {
            throw new AccessibilityException("No context for " + this);
        }
        return mAppContext;
    }

    protected CommonDataManager getDataManager() {
        // Null while no application context has been taken yet, that is, before any fragment with
        // an activity was set.
        return mAppContext == null ? null : CommonDataManager.from(mAppContext);
    }

    protected CommonDataManager getDataManagerOrThrow() throws AccessibilityException {
        CommonDataManager dataManager = getDataManager();
        if (dataManager == null) {
            throw new DataManagerAccess.DataManagerNotReadyException();
        }
        return dataManager;
    }

    protected void setIsLogicallyComplete(boolean logicallyComplete) {
        mLogicallyComplete = logicallyComplete;
    }

    protected boolean isLogicallyComplete() {
        return mLogicallyComplete;
    }

    @Override
    public void onAttach(T fragment) {
        setFragment(fragment);
    }

    private void setFragment(T fragment) {
        mFragment = fragment;
        // The application context is taken only when the fragment has an activity; otherwise the
        // one taken from an earlier fragment is kept.
        if (fragment.getActivity() != null) {
            mAppContext = fragment.getActivity().getApplicationContext();
        }
    }

    @Override
    public void onDetach() {
        // Only the fragment is dropped; the application context stays, so getDataManager still
        // answers while detached.
        mFragment = null;
    }
}
