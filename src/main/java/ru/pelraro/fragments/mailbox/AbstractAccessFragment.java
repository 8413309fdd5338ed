/*
 * Base fragment that routes access events to the hosting mail activity's SimpleAccessor and tracks
 * their detachables. The accessor and dialog host are looked up from the activity in onAttach.
 * They are looked up again in onActivityCreated if still null, and the dialog host is dropped in
 * onDetach. A DetachableWatcher collects events, detachables from the intent and ones added by
 * callers, saves them with the instance state and detaches them in onDestroy. Each lifecycle
 * callback appends its name to a log that toString prints, so log lines about the fragment show
 * which stage it has reached.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.ctrl.dialogs.DialogHelper;
import ru.pelraro.mailbox.content.AccessStateVisitorAcceptor;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.DetachableWatcher;
import ru.pelraro.mailbox.content.Recoverable;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.sound.SoundEffect;
import ru.pelraro.sound.SoundService;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.util.ActivityUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractAccessFragment")
public abstract class AbstractAccessFragment extends BaseMailFragment
        implements AccessEventHandler, AccessStateVisitorAcceptor, AccessibilityErrorDelegateFactory {

    private static final Log log = Log.getLog(AbstractAccessFragment.class);
    /**
     * Holds the detachables registered through this class: events from handleAccessEvent, those
     * taken from the intent in onCreate, and those passed to the add methods.
     */
    private final DetachableWatcher<AccessibilityErrorDelegateFactory> detachableWatcher = new DetachableWatcher<>();
    private SimpleAccessor accessor;
    private DialogHelper.DialogHost dialogHost;
    /**
     * Grows by one entry per lifecycle callback for the life of the instance and is read only by
     * toString.
     */
    private List<String> lifecycleLog = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleLog.add("onCreate");
        addIntentDetachables();
    }

    protected void attachDelegate(AccessibilityErrorDelegateFactory accessibilityErrorDelegateCallback, Bundle args) {
        detachableWatcher.attach(accessibilityErrorDelegateCallback, args);
    }

    /**
     * Runs from onCreate, when the fragment normally already has its activity; the guard skips the
     * step otherwise. Each detachable is cast unchecked to the factory-typed form the watcher
     * stores.
     */
    protected void addIntentDetachables() {
        if (getActivity() != null) {
            for (Detachable<?> d : getIntentDetachables(getActivity().getIntent())) {
                detachableWatcher.add((Detachable<AccessibilityErrorDelegateFactory>) d);
            }
        }
    }

    /**
     * Hook for subclasses to supply detachables from the activity's intent; the default adds none.
     */
    protected Collection<Detachable<?>> getIntentDetachables(final Intent intent) {
        return Collections.emptyList();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleLog.add("onAttach to " + activity);
        log.d("onAttach " + this);
        // Both values come from overridable factories that by default use the BaseMailActivity
        // returned by findMailActivity.
        accessor = createAccessor(activity);
        dialogHost = getDialogHost(activity);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only fills in what is still null, so values already set in onAttach are kept.
        if (accessor == null)
            accessor = createAccessor(getActivity());
        if (dialogHost == null)
            dialogHost = getDialogHost(getActivity());
    }

    protected DialogHelper.DialogHost getDialogHost(Activity activity) {
        return findMailActivity(activity);
    }

    protected SimpleAccessor createAccessor(Activity activity) {
        return findMailActivity(activity).getSimpleAccessor();
    }

    private BaseMailActivity findMailActivity(Activity activity) {
        return ActivityUtils.findActivity(activity, BaseMailActivity.class);
    }

    public void onDetach() {
        super.onDetach();
        lifecycleLog.add("onDetach from " + getActivity());
        log.d("onDetach " + this);
        // Only the dialog host is cleared; the accessor stays until the next onAttach replaces it.
        dialogHost = null;
    }

    public void onDestroy() {
        super.onDestroy();
        lifecycleLog.add("onDestroy");
        log.d("onDestroy " + this);
        // Asks the watcher to detach its entries; unlike detachAndClear, the entries are not
        // cleared here.
        detachableWatcher.detach();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleLog.add("onSaveInstanceState");
        // Lets the watcher write its state into the same bundle as the fragment's own state.
        detachableWatcher.save(outState);
    }

    public void onStart() {
        super.onStart();
        lifecycleLog.add("onStart");
    }

    public void onStop() {
        super.onStop();
        lifecycleLog.add("onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleLog.add("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleLog.add("onPause");
    }

    @Override
    public final void handleAccessEvent(BaseAccessEvent event) {
        // With no activity the event is only logged, not registered or run; the fragment's
        // toString adds the lifecycle log to the warning.
        if (getActivity() == null) {
            log.w("Event '" + event + "' tries to be executed while fragment '" + this + "' is detached from activity");
        } else {
            log.d("access event = " + event);
            // Registered before access, so the watcher already holds the event, with its
            // recoverable flag, when the accessor runs it. The event is passed as both arguments
            // of access.
            detachableWatcher.add(event, event.isRecoverable());
            getAccessor().access(event, event);
        }
    }

    public void addDetachable(Detachable detachable) {
        detachableWatcher.add(detachable);
    }

    public void addDetachableWithDetach(final Detachable detachable, SingleDetach detachMethod) {
        // Always registered as recoverable, together with the given SingleDetach.
        detachableWatcher.add(detachable, detachMethod, new Recoverable.True());
    }

    @Override
    public void removeDetachable(Detachable detachable) {
        detachableWatcher.remove(detachable);
    }

    /**
     * Detaches first and then empties the watcher, so the entries are gone before onDestroy
     * detaches again.
     */
    public void detachAndClear() {
        detachableWatcher.detach();
        detachableWatcher.clear();
    }

    private SimpleAccessor getAccessor() {
        return accessor;
    }

    protected DialogHelper.DialogHost getDialogHostView() {
        return dialogHost;
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        detachableWatcher.acceptVisitor(visitor);
    }

    @Override
    public String toString() {
        return super.toString() + " Lifecycle_log: {" + TextUtils.join(", ", lifecycleLog) + "}";
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        // The hosting activity must implement AccessibilityErrorDelegate, or this cast throws
        // ClassCastException.
        return ((AccessibilityErrorDelegate) getActivity());
    }

    public void showOperationUnsuccess() {
        // With network access the generic failure toast is shown; without it, the
        // restore-connection message and an error sound are used instead.
        if (ActivityUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.operation_unsuccess, Toast.LENGTH_SHORT).show();
        } else {
            showRestoreInternetMessage();
        }
    }

    public void showRestoreInternetMessage() {
        // A long toast is shown, and SoundService plays the error sound effect.
        Toast.makeText(getActivity(), R.string.mapp_restore_inet, Toast.LENGTH_LONG).show();
        SoundService.from(getActivity()).play(SoundEffect.error());
    }
}
