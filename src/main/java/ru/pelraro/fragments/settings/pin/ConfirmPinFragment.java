/*
 * Second step of setting a PIN: it receives the first entry through its arguments, asks for the
 * PIN again and compares the two. On a match it disables input and saves the PIN through a
 * SavePinAccessEvent, and the event's onComplete callback finishes the fragment. On a mismatch it
 * plays an error sound and opens the fragment PinFragmentFactory builds from the first PIN. The
 * first PIN survives recreation because it is saved and restored under the same key the arguments
 * use.
 */
package ru.pelraro.fragments.settings.pin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;

public class ConfirmPinFragment extends PinFragment {

    /**
     * Set from the arguments in onCreate and replaced from saved state in onViewCreated; left
     * unset when the argument string is null or empty.
     */
    private PinCode firstPin;

    /**
     * The key written here is the one onCreate reads back and the one onSaveInstanceState and
     * restorePin share.
     */
    public static PinFragment newInstance(PinCode pin) {
        PinFragment fragment = new ConfirmPinFragment();
        final Bundle args = new Bundle();
        args.putString("extra_entered_first_pin_code", pin.getPin());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            final String pin = getArguments().getString("extra_entered_first_pin_code");
            if (!TextUtils.isEmpty(pin)) {
                firstPin = new PinCode(pin);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.reenter_pin);
        setPinLength(4);
        // Runs after onCreate, so a restored value overrides the one taken from the arguments.
        restorePin(savedInstanceState);
    }

    /**
     * Any non-null bundle replaces firstPin with a PinCode built from the stored string, without
     * the emptiness check onCreate applies.
     */
    protected void restorePin(Bundle bundle) {
        if (bundle != null) {
            final String pin = bundle.getString("extra_entered_first_pin_code");
            firstPin = new PinCode(pin);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("extra_entered_first_pin_code", firstPin.getPin());
    }

    @Override
    public void onPinEntered(PinCode pin) {
        // Only a PIN equal to the first entry is saved; any other entry sends the user back
        // through the factory with firstPin.
        if (firstPin.equals(pin)) {
            confirmPin(pin);
        } else {
            SoundService.from(getContext()).play(SoundEffect.error());
            openFragment(PinFragmentFactory.create(firstPin));
        }
    }

    private void confirmPin(PinCode pin) {
        runAccessEvent(new SavePinAccessEvent(this, pin));
        // The fragment finishes only from the event's onComplete callback, not here; until then
        // no further PIN can be entered.
        setInputEnabled(false);
    }

    /**
     * Reached only from SavePinAccessEvent.onComplete, after savePin has reported back through the
     * event.
     */
    private void onPinSetSuccess() {
        setInputEnabled(false);
        super.finish();
    }

    @Override
    public String getFragmentTag() {
        return "SET_PIN_CONFIRM_FRAGMENT";
    }

    /**
     * Static, so it reaches the fragment only through the target passed to FragmentAccessEvent,
     * and onComplete receives that target. The serialVersionUID fixes its serialized form.
     */
    private static class SavePinAccessEvent extends FragmentAccessEvent<ConfirmPinFragment> {

        private static final long serialVersionUID = 343423575267236653L;
        private final PinCode mPin;

        protected SavePinAccessEvent(ConfirmPinFragment target, PinCode pin) {
            super(target);
            mPin = pin;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Passes itself as the callback to savePin, which is how onComplete gets called.
            // getDataManagerOrThrow can end access with an AccessibilityException.
            getDataManagerOrThrow().savePin(mPin, this);
        }

        @Override
        public void onComplete(ConfirmPinFragment target, MailCommand command) {
            target.onPinSetSuccess();
        }
    }

}
