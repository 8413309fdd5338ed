package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.Locator;
import ru.pelraro.mailbox.arbiter.DoneObserver;

/**
 * The application's data manager; here only the members the job queue calls.
 */
public abstract class CommonDataManager {

    public static CommonDataManager from(Context context) {
        return Locator.from(context).locate(CommonDataManager.class);
    }

    /**
     * The observer is told once the data manager is initialized, at once if it already is.
     */
    public abstract void addInitializedObserver(DoneObserver<Object> observer);
}
