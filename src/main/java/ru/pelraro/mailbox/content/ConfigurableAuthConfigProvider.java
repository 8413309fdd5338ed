package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.auth.AuthConfigProvider;

/**
 * The sign-in settings of the app's configuration.
 */
public class ConfigurableAuthConfigProvider implements AuthConfigProvider {
    private final Context mContext;

    public ConfigurableAuthConfigProvider(Context context) {
        mContext = context;
    }
}
