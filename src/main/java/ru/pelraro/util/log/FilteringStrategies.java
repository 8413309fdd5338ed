/*
 * Supplies the two shared filtering strategies for log events. One passes events through untouched
 * and ignores constraints; the other rewrites each event's message through every registered
 * constraint. Each is a single static instance, so constraints added to the masking strategy stay
 * in effect for all later events and all Log users.
 */
package ru.pelraro.util.log;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

class FilteringStrategies {

    private final static FilteringStrategy<Event> sNonModifyingFilteringStrategy = new NonModifyingStrategy();
    private final static FilteringStrategy<Event> sFilterSensitiveDataStrategy = new FilterSensitiveDataStrategy();

    static FilteringStrategy<Event> getNonModifyingFilteringStrategy() {
        return sNonModifyingFilteringStrategy;
    }

    static FilteringStrategy<Event> getFilterSensitiveDataStrategy() {
        return sFilterSensitiveDataStrategy;
    }

    private static class FilterSensitiveDataStrategy implements FilteringStrategy<Event> {

        private final ConcurrentHashMap<String, Constraint> mConstraints = new ConcurrentHashMap<String, Constraint>();
        /**
         * Copy of the map's values that filter reads without locking. Its order follows map
         * iteration, not the order in which constraints were added.
         */
        private volatile Constraint[] mLatestConstraintsSnapshot = new Constraint[0];

        @Override
        public Event filter(Event event) {
            String message = event.getMessage();
            if (message != null) {
                // The volatile field is read once, so one pass uses a single consistent array even
                // if a constraint is added meanwhile.
                Constraint[] constraintsSnapshot = mLatestConstraintsSnapshot;
                for (Constraint constraint : constraintsSnapshot) {
                    message = constraint.apply(message);
                }
                // The event is changed in place and returned. Events with a null message pass
                // through untouched.
                event.setMessage(message);
            }
            return event;
        }

        @Override
        public synchronized void addConstraint(Constraint constraint) {
            // Null or empty patterns are ignored. For an equal pattern the first constraint wins,
            // and the snapshot is rebuilt only when a new one is stored. Synchronized, so an older
            // snapshot never replaces a newer one.
            if (!TextUtils.isEmpty(constraint.getPattern())
                    && mConstraints.putIfAbsent(constraint.getPattern(), constraint) == null) {
                mLatestConstraintsSnapshot = mConstraints.values().toArray(new Constraint[0]);
            }
        }
    }

    private static class NonModifyingStrategy implements FilteringStrategy<Event> {

        @Override
        public Event filter(Event event) {
            return event;
        }

        @Override
        public void addConstraint(Constraint constraint) {}
    }
}
