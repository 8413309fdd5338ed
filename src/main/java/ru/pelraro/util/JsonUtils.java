package ru.pelraro.util;

import org.json.JSONObject;

/**
 * JSON readers that accept a missing object: a null object, a missing key and a JSON null all
 * give the default.
 */
public class JsonUtils {

    public static String optString(JSONObject json, String key, String def) {
        return json == null || json.isNull(key) ? def : json.optString(key, def);
    }

    public static long optLong(JSONObject json, String key, long def) {
        return json == null || json.isNull(key) ? def : json.optLong(key, def);
    }
}
