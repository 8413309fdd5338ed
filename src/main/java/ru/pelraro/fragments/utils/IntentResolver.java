package ru.pelraro.fragments.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Finds the activity that would take an intent: from(context).queryIntent(intent, flags)
 * .withDefault(value).get() gives its ResolveInfo, or the default when none would;
 * from(context).resolveActivity(intent) is a Request for its component (null when none would).
 */
public class IntentResolver {

    private final Context context;
    private ResolveInfo result;
    private Object defaultValue;

    private IntentResolver(Context context) {
        this.context = context;
    }

    public static IntentResolver from(Context context) {
        return new IntentResolver(context);
    }

    public IntentResolver queryIntent(Intent intent, int flags) {
        result = context.getPackageManager().resolveActivity(intent, flags);
        return this;
    }

    public Request<ComponentName> resolveActivity(Intent intent) {
        return new BaseRequestImpl<ComponentName, Intent>(intent) {
            @Override
            protected ComponentName performRequest(Intent args) {
                return args.resolveActivity(context.getPackageManager());
            }
        };
    }

    public IntentResolver withDefault(Object value) {
        defaultValue = value;
        return this;
    }

    public Object get() {
        return result != null ? result : defaultValue;
    }
}
