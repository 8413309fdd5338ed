package ru.pelraro.fragments.settings.pin;

import android.accounts.Account;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.AccountManagerBase;
import ru.pelraro.MailApplication;
import ru.pelraro.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.FragmentAccessEvent;

/**
 * A PIN screen: a title, the hidden digits and a keyboard of digits. Each PIN typed to its length
 * goes to onPinEntered; the screens replace each other in the host (ProtectionSettingsActivity).
 * The views are set up here, as the screens' onViewCreated do not call this one.
 */
public abstract class PinFragment extends AbstractAccessFragment {

    private TextView title;
    private PinKeyboard pinKeyboard;

    public abstract void onPinEntered(PinCode pin);

    public abstract String getFragmentTag();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        title = (TextView) view.findViewById(R.id.pin_title);
        pinKeyboard = new PinKeyboard(view, this);
        setupKeyboard();
        return view;
    }

    protected void setTitle(int titleRes) {
        title.setText(titleRes);
    }

    protected void showError(int messageRes) {
        title.setText(messageRes);
    }

    protected void setPinLength(int length) {
        pinKeyboard.setPinLength(length);
    }

    /**
     * Empties the keyboard and lets it take digits.
     */
    protected void setupKeyboard() {
        pinKeyboard.clear();
        setInputEnabled(true);
    }

    protected PinKeyboard getPinKeyboard() {
        return pinKeyboard;
    }

    protected void setInputEnabled(boolean enabled) {
        pinKeyboard.setEnabled(enabled);
    }

    protected void openFragment(PinFragment fragment) {
        getFragmentManager().beginTransaction().replace(getId(), fragment, fragment.getFragmentTag()).commit();
    }

    protected void runAccessEvent(BaseAccessEvent event) {
        handleAccessEvent(event);
    }

    public void finish() {
        getActivity().finish();
    }

    protected PinController getPinController() {
        return (PinController) getActivity();
    }

    /**
     * Compares the PIN with the saved one through the data manager; the answer comes to
     * onPinChecked, and no digits are taken meanwhile.
     */
    protected void checkPin(PinCode pin) {
        setInputEnabled(false);
        runAccessEvent(new CheckPinAccessEvent(this, pin));
    }

    protected void onPinChecked(CheckPinStatus status) {
        setInputEnabled(true);
    }

    /**
     * The saved PIN could not be read.
     */
    protected void onPinError() {
        showError(R.string.operation_unsuccess);
    }

    /**
     * What is done after too many wrong PINs: every account of the app is signed out.
     */
    protected Runnable getOverflowAction() {
        final AccountManagerBase accounts = ((MailApplication) getActivity().getApplication()).getAccountManagerWrapper();
        return new Runnable() {
            @Override
            public void run() {
                for (Account account : accounts.getAccountManager().getAccountsByType("com.my.mail")) {
                    accounts.removeAccount(account, null, null, null);
                }
            }
        };
    }

    private static class CheckPinAccessEvent extends FragmentAccessEvent<PinFragment> {

        private static final long serialVersionUID = 1L;
        private final PinCode mPin;

        CheckPinAccessEvent(PinFragment target, PinCode pin) {
            super(target);
            mPin = pin;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().checkPin(mPin, this);
        }

        @Override
        public void onComplete(PinFragment target, MailCommand command) {
            Boolean valid = (Boolean) command.getResult();
            target.onPinChecked(valid == null ? CheckPinStatus.ERROR
                    : valid ? CheckPinStatus.VALID : CheckPinStatus.INVALID);
        }
    }
}
