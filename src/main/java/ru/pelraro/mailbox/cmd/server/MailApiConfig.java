/*
 * Resolves scheme and host once, in the constructor, from the preference or from the resource
 * defaults. A later change to the preference does not reach an existing instance.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The mail API endpoint. The preference under the given key, when set, holds its address
 * ("scheme://host:port"); otherwise the default scheme and host resources apply.
 */
public class MailApiConfig implements CommandConfig {
    private final Context context;
    private final String scheme;
    private final String host;

    public MailApiConfig(Context context, String prefKey, int defaultSchemeRes, int defaultHostRes) {
        this.context = context.getApplicationContext();
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, null);
        if (address != null) {
            Uri uri = Uri.parse(address);
            scheme = uri.getScheme();
            host = uri.getEncodedAuthority();
        } else {
            scheme = context.getString(defaultSchemeRes);
            host = context.getString(defaultHostRes);
        }
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getUserAgent() {
        // E.g. the package name followed by (Android 9) on a device whose release string is 9.
        return context.getPackageName() + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
