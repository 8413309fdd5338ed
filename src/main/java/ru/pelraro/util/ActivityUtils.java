/*
 * Each JSON reader calls isNull first, which is true both for an absent key or index and for a
 * JSON null, and only then calls org.json's opt method. Without that check, optString would turn a
 * JSON null into the text "null".
 */
package ru.pelraro.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers. The casts throw a ClassCastException that names both types. The JSON readers give the default for a missing key or index and for a JSON
 * null, and never throw.
 */
public class ActivityUtils {

    public static String optString(JSONObject json, String key, String def) {
        return json.isNull(key) ? def : json.optString(key, def);
    }

    public static long optLong(JSONObject json, String key, long def) {
        return json.isNull(key) ? def : json.optLong(key, def);
    }

    public static String optString(JSONArray json, int index, String def) {
        return json.isNull(index) ? def : json.optString(index, def);
    }

    public static int optInt(JSONArray json, int index, int def) {
        return json.isNull(index) ? def : json.optInt(index, def);
    }

    public static long optLong(JSONArray json, int index, long def) {
        return json.isNull(index) ? def : json.optLong(index, def);
    }

    /**
     * Only the given activity itself is checked: this throws when it is not an instance of type.
     */
    public static <T> T findActivity(Activity activity, Class<T> type) {
        return cast(activity, type);
    }

    /**
     * Unlike CastUtils.cast, a null object fails here too, because isInstance is false for null;
     * the message then reads "null is not a …".
     */
    public static <T> T cast(Object object, Class<T> type) {
        if (!type.isInstance(object)) {
            throw new ClassCastException(object + " is not a " + type.getName());
        }
        return type.cast(object);
    }

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo is null when no network is active, which counts as unavailable; a
        // network that is still connecting is unavailable too.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
