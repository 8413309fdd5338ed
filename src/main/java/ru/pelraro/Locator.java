package ru.pelraro;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application's services, looked up by their class. Looking up a service that nobody
 * registered is an error.
 */
public class Locator {
    private final Map<Class<?>, Object> mServices = new ConcurrentHashMap<Class<?>, Object>();

    public static Locator from(Context context) {
        return ((MailApplication) context.getApplicationContext()).getLocator();
    }

    public <T> void register(Class<T> key, T service) {
        mServices.put(key, service);
    }

    public <T> T locate(Class<T> key) {
        Object service = mServices.get(key);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + key.getName());
        }
        return key.cast(service);
    }
}
