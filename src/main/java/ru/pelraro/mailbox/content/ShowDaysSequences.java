/*
 * Static factory for ShowDaysSequence instances. It returns either a predefined sequence built
 * from a day collection with an offset and a length, or one shared empty sequence that holds no
 * day and answers -1 for any index.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.Collection;

public final class ShowDaysSequences {

    private static final ShowDaysSequence EMPTY_SEQUENCE = new EmptySequence();

    private ShowDaysSequences() {
    }

    public static ShowDaysSequence newPredefinedDaysSequence(Collection<Integer> days, int offset, int length) {
        return new PredefinedDaysSequence(days, offset, length);
    }

    public static ShowDaysSequence newEmptySequence() {
        return EMPTY_SEQUENCE;
    }

    /**
     * Has no state, so the single EMPTY_SEQUENCE instance can be returned to every caller.
     */
    private static class EmptySequence implements Serializable, ShowDaysSequence {

        @Override
        public boolean isDayWithinSequence(int day) {
            return false;
        }

        @Override
        public int getIndexWithinSequence(int day) {
            return -1;
        }
    }
}
