package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ru.pelraro.ctrl.dialogs.DialogHelper;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SetAccountEvent;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The base of the mail screens: it runs their access events and shows refused access, gives the
 * data manager, and turns activity results into RequestCodes.
 */
public abstract class BaseMailActivity extends AppCompatActivity
        implements DialogHelper.DialogHost, AccessibilityErrorDelegate {

    public static final String EXTRA_FROM_PUSH = "from_push";

    private SimpleAccessor simpleAccessor;
    private boolean activityResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate, where the fragment manager attaches the restored fragments,
        // which take the accessor in onAttach.
        simpleAccessor = new SimpleAccessor(this, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
    }

    public SimpleAccessor getSimpleAccessor() {
        return simpleAccessor;
    }

    public CommonDataManager getDataManager() {
        return CommonDataManager.from(this);
    }

    public CommonDataManager getMailboxProvider() {
        return getDataManager();
    }

    public void runAccessEvent(BaseAccessEvent event) {
        getSimpleAccessor().access(event, event);
    }

    protected BaseMailActivity getAccessEventTarget() {
        return this;
    }

    /**
     * With no account signed in the screen cannot show: the launcher takes over.
     */
    @Override
    public void onAccessDenied(AccessibilityException error, AccessCallBack callBack) {
        if (getDataManager().getMailboxContext().getProfile() == null) {
            startActivity(SplashScreenActivity.createIntent(this));
            finish();
        }
        if (callBack != null) {
            callBack.onCancelled();
        }
    }

    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    protected boolean isLaunchFromPush() {
        return getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
    }

    /**
     * Takes in an intent the screen was started or brought back with.
     */
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Intent data) {
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    protected void onRequestResult(RequestCode request, int resultCode, Intent data) {
    }

    /**
     * Whether the result is that of a confirmed action on a mail (see EntityAction).
     */
    protected boolean isEntityActionResult(RequestCode request, int resultCode, Intent data) {
        return false;
    }

    /**
     * The login to the protected folder was cancelled.
     */
    public void onFolderLoginCancelled(MailBoxFolder folder) {
    }

    /**
     * Makes the account of the intent (extra "account_login") the current one; with none, it checks
     * that an account is signed in.
     */
    public static class ChangeAccountAccessEvent extends SetAccountEvent<BaseMailActivity> {

        private static final long serialVersionUID = 1L;

        public ChangeAccountAccessEvent(BaseMailActivity target) {
            super(target, accountOf(target.getIntent()));
        }

        private static MailboxProfile accountOf(Intent intent) {
            String login = intent.getStringExtra(SplashScreenActivity.EXTRA_ACCOUNT_LOGIN);
            return login == null ? null : new MailboxProfile(login);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            if (getProfile() != null) {
                super.access(holder);
            } else if (getDataManager() == null || getDataManager().getMailboxContext().getProfile() == null) {
                throw new AccessibilityException("No account is signed in");
            }
        }
    }
}
