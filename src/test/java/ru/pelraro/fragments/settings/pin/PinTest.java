package ru.pelraro.fragments.settings.pin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.TestMailApplication;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.PinAccess;
import ru.pelraro.ui.SlideStackActivity;

/**
 * The app lock: setting a PIN, unlocking with it or a finger, and the lock after a stay in the
 * background or on a cold start, which Back on the lock screen does not get round. The digits are
 * typed on the screens' keyboards.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private MailApplication app;

    @Before
    public void setUp() {
        app = (MailApplication) RuntimeEnvironment.getApplication();
    }

    /** A PIN typed twice is saved and the screen closes. */
    @Test
    public void setsPin() throws Exception {
        final Activity activity = Robolectric.buildActivity(ProtectionSettingsActivity.class).setup().get();
        type(activity, "1234");
        assertEquals(getString(R.string.reenter_pin), title(activity));
        type(activity, "1234");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(app).getString("pin_code", null));
    }

    /** A second entry that differs saves nothing and starts again from a new PIN. */
    @Test
    public void mismatchStartsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(ProtectionSettingsActivity.class).setup().get();
        type(activity, "1234");
        type(activity, "1243");
        assertEquals(getString(R.string.enter_new_pin), title(activity));
        type(activity, "5555");
        assertEquals(getString(R.string.reenter_pin), title(activity));
        assertFalse(activity.isFinishing());
        assertFalse(app.getDataManager().hasPin());
    }

    /** The saved PIN unlocks. */
    @Test
    public void savedPinUnlocks() throws Exception {
        savePin("2468");
        final Activity activity = validateScreen();
        type(activity, "2468");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** A wrong PIN shows the error screen; the wrong PINs are counted up to the overflow, which drops the PIN. */
    @Test
    public void wrongPinsShowErrorThenOverflow() throws Exception {
        savePin("2468");
        Activity activity = validateScreen();
        for (int i = 0; i < 4; i++) {
            typeChecked(activity, "1111", "VALIDATE_PIN_ERROR_FRAGMENT");
            assertEquals(getString(R.string.error_incorrect_pin), title(activity));
        }
        typeChecked(activity, "1111", "VALIDATE_PIN_OVERFLOW_ERROR_FRAGMENT");
        assertEquals(getString(R.string.pin_attempts_exceeded), title(activity));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !app.getDataManager().hasPin();
            }
        });
        assertFalse(activity.isFinishing());
    }

    /** A finger not recognised shows its message, a recognised one unlocks. */
    @Test
    public void fingerUnlocks() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        savePin("2468");
        Activity activity = validateScreen();
        assertTrue(fragment(activity) instanceof FingerprintValidatePinFragment);

        sensor.authenticationFails();
        shadowOf(getMainLooper()).idle();
        assertEquals(getString(R.string.pin_fingerptint_auth_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        sensor.authenticationSucceeds();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Back from a long stay in the background, the app is locked and asks for the PIN; Back on the lock screen sends the task back. */
    @Test
    public void locksAfterBackground() throws Exception {
        savePin("2468");
        ActivityController<ProtectionSettingsActivity> screen = Robolectric.buildActivity(ProtectionSettingsActivity.class).setup();
        screen.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        screen.start();

        Activity validation = lockScreen(shadowOf(app).getNextStartedActivity());
        validation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        validation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(validation).isTaskMovedToBack());
        unlock(validation);
    }

    /** On a cold start after the lock period the mailbox that the launcher opens shows the lock screen first. */
    @Test
    public void coldStartShowsLockOverMailbox() throws Exception {
        savePin("2468");
        app.getDataManager().setAccount(new MailboxProfile(TestMailApplication.LOGIN));
        // A new process has no time of going to the background.
        ProtectionSettingsActivity.saveBackgroundTime(app, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        Robolectric.buildActivity(SplashScreenActivity.class).create().start();
        final Intent[] mailbox = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && SplashScreenActivity.ACTION_MAILBOX.equals(next.getAction())) {
                    mailbox[0] = next;
                }
                return mailbox[0] != null;
            }
        });
        shadowOf(app).clearNextStartedActivities();

        Robolectric.buildActivity(SlideStackActivity.class, mailbox[0]).setup();
        unlock(lockScreen(shadowOf(app).getNextStartedActivity()));
    }

    /** The started intent is that of the lock screen, which is opened, the app still locked. */
    private Activity lockScreen(Intent started) {
        assertEquals(ProtectionSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(ProtectionSettingsActivity.EXTRA_VALIDATE_PIN, false));
        assertLocked(true);
        return Robolectric.buildActivity(ProtectionSettingsActivity.class, started).setup().get();
    }

    /** The saved PIN typed on the lock screen closes it and unlocks the app. */
    private void unlock(final Activity validation) throws Exception {
        assertFalse(validation.isFinishing());
        assertLocked(true);
        type(validation, "2468");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return validation.isFinishing();
            }
        });
        assertLocked(false);
    }

    private void assertLocked(boolean locked) {
        try {
            new PinAccess(app).checkAccess();
            assertFalse(locked);
        } catch (PinAccess.PinAccessException e) {
            assertTrue(locked);
        }
    }

    private Activity validateScreen() {
        return Robolectric.buildActivity(ProtectionSettingsActivity.class, new Intent(app, ProtectionSettingsActivity.class)
                .putExtra(ProtectionSettingsActivity.EXTRA_VALIDATE_PIN, true)).setup().get();
    }

    private void savePin(String pin) throws Exception {
        final AtomicBoolean saved = new AtomicBoolean();
        app.getDataManager().savePin(new PinCode(pin), new CommandCallback() {
            @Override
            public void onCommandComplete(MailCommand command) {
                saved.set(true);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return saved.get();
            }
        });
    }

    /** Types the digits, then waits until the PIN check has opened a new screen with the tag. */
    private void typeChecked(final Activity activity, String digits, final String tag) throws Exception {
        final PinFragment typedOn = fragment(activity);
        type(activity, digits);
        await(new Callable<Boolean>() {
            public Boolean call() {
                PinFragment fragment = fragment(activity);
                return fragment != typedOn && fragment.getFragmentTag().equals(tag) && fragment.getView() != null;
            }
        });
    }

    private static void type(Activity activity, String digits) {
        ViewGroup keys = (ViewGroup) activity.findViewById(R.id.pin_keyboard);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (((TextView) keys.getChildAt(i)).getText().toString().equals(String.valueOf(digit))) {
                    keys.getChildAt(i).performClick();
                }
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static PinFragment fragment(Activity activity) {
        return (PinFragment) ((ProtectionSettingsActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pin_title)).getText().toString();
    }

    private String getString(int res) {
        return app.getString(res);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
