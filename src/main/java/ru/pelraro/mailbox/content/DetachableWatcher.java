/*
 * Keeps a screen's pending detachables in insertion order, each with a policy saying whether one
 * detach drops it and whether it goes into saved state. attach first restores what save wrote,
 * then hands the target to every entry; detach calls onDetach on each entry and drops the
 * single-detach ones; save writes only the recoverable ones. Work that is still running while the
 * screen is away thus reaches the next screen it gets.
 */
package ru.pelraro.mailbox.content;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pending detachables of a screen: attach hands them the screen (with those restored from its
 * saved state), detach takes it away from them, save puts the recoverable ones into the state.
 */
public class DetachableWatcher<T> {

    private static final String KEY_SAVED = "detachable_watcher_saved";

    /**
     * Keys are matched by the detachables' own equals; adding one already present replaces its
     * policy but keeps its place in the order.
     */
    private final Map<Detachable<T>, Policy> mDetachables = new LinkedHashMap<Detachable<T>, Policy>();

    @SuppressWarnings("unchecked")
    public void attach(T target, Bundle savedState) {
        // Restored entries are added as recoverable and not single-detach, so they keep being
        // saved across later state saves.
        if (savedState != null && savedState.getSerializable(KEY_SAVED) != null) {
            for (Detachable<T> detachable : (List<Detachable<T>>) savedState.getSerializable(KEY_SAVED)) {
                add(detachable, true);
            }
        }
        // Iterates over a copy so that onAttach can add or remove entries without a concurrent
        // modification error.
        for (Detachable<T> detachable : new ArrayList<Detachable<T>>(mDetachables.keySet())) {
            detachable.onAttach(target);
        }
    }

    public void add(Detachable<T> detachable) {
        add(detachable, false);
    }

    public void add(Detachable<T> detachable, boolean recoverable) {
        mDetachables.put(detachable, new Policy(false, recoverable));
    }

    public void add(Detachable<T> detachable, SingleDetach detachMethod, Recoverable recoverable) {
        mDetachables.put(detachable, new Policy(detachMethod instanceof SingleDetach.True, recoverable.isRecoverable()));
    }

    public void remove(Detachable<T> detachable) {
        mDetachables.remove(detachable);
    }

    /**
     * Detaches every detachable; those added with a single detach are dropped.
     */
    public void detach() {
        // A copy again, so that entries can be removed during the loop, both here and from an
        // onDetach callback.
        for (Map.Entry<Detachable<T>, Policy> entry : new ArrayList<Map.Entry<Detachable<T>, Policy>>(mDetachables.entrySet())) {
            entry.getKey().onDetach();
            if (entry.getValue().mSingleDetach) {
                mDetachables.remove(entry.getKey());
            }
        }
    }

    public void clear() {
        mDetachables.clear();
    }

    public void save(Bundle out) {
        ArrayList<Detachable<T>> recoverable = new ArrayList<Detachable<T>>();
        for (Map.Entry<Detachable<T>, Policy> entry : mDetachables.entrySet()) {
            if (entry.getValue().mRecoverable) {
                recoverable.add(entry.getKey());
            }
        }
        // An empty list is still written, so a later restore simply adds nothing.
        out.putSerializable(KEY_SAVED, recoverable);
    }

    public void acceptVisitor(AccessStateVisitorAcceptor.Visitor visitor) {
        for (Detachable<T> detachable : new ArrayList<Detachable<T>>(mDetachables.keySet())) {
            visitor.visit(detachable);
        }
    }

    private static class Policy {
        private final boolean mSingleDetach;
        private final boolean mRecoverable;

        Policy(boolean singleDetach, boolean recoverable) {
            mSingleDetach = singleDetach;
            mRecoverable = recoverable;
        }
    }
}
