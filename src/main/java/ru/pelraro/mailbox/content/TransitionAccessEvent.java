package ru.pelraro.mailbox.content;

import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.AccessibleFragment;

/**
 * An access event whose results reach its fragment through an interface (I) of it: an action
 * handled while the fragment is detached waits and runs when a fragment is attached again.
 */
public abstract class TransitionAccessEvent<F extends AccessibleFragment, I> extends FragmentAccessEvent<Fragment> {

    private static final long serialVersionUID = 1L;

    private final List<SerializableRunnable> mPendingActions = new ArrayList<SerializableRunnable>();

    protected TransitionAccessEvent(F fragment) {
        super(fragment);
    }

    public abstract I getFragmentAsInterface(Fragment fragment);

    protected void handleAction(SerializableRunnable action) {
        if (getFragment() != null) {
            action.run();
        } else {
            mPendingActions.add(action);
        }
    }

    public void onAttach(F fragment) {
        onAttach((Fragment) fragment);
    }

    @Override
    public void onAttach(Fragment fragment) {
        super.onAttach(fragment);
        List<SerializableRunnable> pending = new ArrayList<SerializableRunnable>(mPendingActions);
        mPendingActions.clear();
        for (SerializableRunnable action : pending) {
            action.run();
        }
    }

    public interface SerializableRunnable extends Runnable, Serializable {
    }
}
