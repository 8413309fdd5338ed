package ru.pelraro.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.server.parser.AdsStatisticsParser;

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

    /**
     * Each object of the array under the key, parsed; an empty list when the key is absent.
     */
    public static <T> List<T> parseList(JSONObject json, String key, AdsStatisticsParser<T> parser) throws JSONException {
        List<T> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parser.parse(array.getJSONObject(i)));
        }
        return list;
    }
}
