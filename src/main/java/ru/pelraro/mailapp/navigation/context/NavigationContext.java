package ru.pelraro.mailapp.navigation.context;

import android.content.Context;
import android.os.Bundle;

/**
 * What a NavigationPath opens its screen from: the context and the extras handed to the screen.
 */
public class NavigationContext {
    private final Context mContext;
    private final Bundle mExtras = new Bundle();

    public NavigationContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
