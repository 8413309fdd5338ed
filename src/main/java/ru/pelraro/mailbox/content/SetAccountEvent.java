/*
 * Sets the given profile as the data manager's current account for the screen that created the
 * event, and opens that account's sign-in when asked. The screen is kept in a transient field. It
 * is cleared on detach and set again on attach, so the data manager can be reached only while a
 * screen is attached.
 */
package ru.pelraro.mailbox.content;

import android.app.Activity;

import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Makes the profile the current account of the data manager, for the screen (T) that asked.
 */
public class SetAccountEvent<T extends Activity> extends BaseAccessEvent<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so this field is null after deserialization until onAttach runs. While it is
     * null, access throws and the sign-in click does nothing.
     */
    private transient T mTarget;
    private final MailboxProfile mProfile;

    public SetAccountEvent(T target, MailboxProfile profile) {
        mTarget = target;
        mProfile = profile;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        CommonDataManager dataManager = getDataManager();
        if (dataManager == null) {
            // This is reached when no screen is attached, because getDataManager then returns
            // null.
            throw new DataManagerAccess.DataManagerNotReadyException();
        }
        dataManager.setAccount(mProfile);
    }

    /**
     * The account has to be signed in again: its sign-in opens.
     */
    public void onSignInButtonClick() {
        if (mTarget != null) {
            // The extra carries the profile's login, so the splash screen checks access for this
            // account and not the current one.
            mTarget.startActivity(SplashScreenActivity.createIntent(mTarget)
                    .setAction(SplashScreenActivity.ACTION_CHECK_ACCESS)
                    .putExtra(SplashScreenActivity.EXTRA_ACCOUNT_LOGIN, mProfile.getLogin()));
        }
    }

    protected CommonDataManager getDataManager() {
        return mTarget == null ? null : CommonDataManager.from(mTarget);
    }

    protected MailboxProfile getProfile() {
        return mProfile;
    }

    @Override
    public void onAttach(T target) {
        mTarget = target;
    }

    @Override
    public void onDetach() {
        mTarget = null;
    }
}
