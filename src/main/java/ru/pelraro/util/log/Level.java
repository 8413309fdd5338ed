package ru.pelraro.util.log;

/**
 * Log levels in rising order of importance. ALL is only a threshold for handlers; an event never
 * carries it. toString gives the single letter that Event prints before the tag ("D/tag: ...").
 */
public enum Level {
    ALL(android.util.Log.VERBOSE),
    V(android.util.Log.VERBOSE),
    D(android.util.Log.DEBUG),
    I(android.util.Log.INFO),
    W(android.util.Log.WARN),
    E(android.util.Log.ERROR);

    private final int mPriority;

    Level(int priority) {
        mPriority = priority;
    }

    /**
     * The android.util.Log priority of this level.
     */
    int getPriority() {
        return mPriority;
    }

    boolean isAtLeast(Level level) {
        return compareTo(level) >= 0;
    }
}
