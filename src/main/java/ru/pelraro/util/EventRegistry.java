package ru.pelraro.util;

import android.content.Context;
import android.util.SparseArray;

/**
 * Events handed from one screen to the next by id (the id travels in the intent); each is given
 * out once.
 */
public class EventRegistry {

    private static final EventRegistry INSTANCE = new EventRegistry();

    private final SparseArray<Object> events = new SparseArray<>();

    public static EventRegistry from(Context context) {
        return INSTANCE;
    }

    public synchronized Object get(int id) {
        Object event = events.get(id);
        events.remove(id);
        return event;
    }
}
