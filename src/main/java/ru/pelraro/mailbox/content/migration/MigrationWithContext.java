package ru.pelraro.mailbox.content.migration;

import android.content.Context;

/**
 * A migration that also changes files or settings, and so needs a context.
 */
public abstract class MigrationWithContext {

    private final Context mContext;

    protected MigrationWithContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
