/*
 * Reads a plate description from JSON into a Plate, covering id, optional impression limit, type,
 * display texts, tracking data, domains and statistics. When the type resolves to CUSTOM, the same
 * JSON object is also read as a custom layout of text blocks and buttons. Colors in that layout
 * are checked with Android's color parser and rejected through JSONException. Any missing required
 * key, such as id or the texts of a custom plate, ends the whole parse with JSONException rather
 * than yielding a partial plate.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.CustomPlateInfo;
import ru.pelraro.mailbox.content.Plate;
import ru.pelraro.mailbox.content.PlateType;
import ru.pelraro.mailbox.content.ShowDaysSequence;
import ru.pelraro.mailbox.content.ShowDaysSequences;
import ru.pelraro.mailbox.content.cache.SortedUniqueList;
import ru.pelraro.util.JsonUtils;

/**
 * Parses Plate object from json JSONObject
 *
 */
public class PlateParser extends BaseParser {

    @Override
    public Object parseObject(JSONObject object) throws JSONException {
        return parsePlate(object);
    }

    public Plate parsePlate(JSONObject plateJson) throws JSONException {
        Plate plate = new Plate();
        // The id is required, and it also serves as the type when no type key exists (see
        // parseType).
        plate.setId(plateJson.getString("id"));
        if (plateJson.has("maxImpressions")) {
            plate.setShowTimesLimit(plateJson.getInt("maxImpressions"));
        }
        // The type string is upper-cased for the stored type, while the CUSTOM check below passes
        // it unchanged.
        String plateType = parseType(plateJson);
        plate.setType(PlateType.create(plateType.toUpperCase()));

        if (plateJson.has("appendGet")) {
            plate.setAppendGet(plateJson.getBoolean("appendGet"));
        }

        if (PlateType.create(plateType).equals(PlateType.CUSTOM)) {
            plate.setCustomPlateInfo(parseCustomPlateInfo(plateJson));
        }

        // Without startCounter the counter is -1.
        plate.setCounter(plateJson.optInt("startCounter", -1));

        // The sequence object must contain begin, step and end, otherwise the parse fails.
        if (plateJson.has("showDaysSequence")) {
            plate.setShowDaysSequence(parseShowDaysSequence(plateJson.getJSONObject("showDaysSequence")));
        }

        // put summary (if any)
        plate.setSummary(JsonUtils.optString(plateJson, "text", null));

        // put button-text (if any)
        plate.setBtnText(JsonUtils.optString(plateJson, "btnText", null));

        // put img url (if any)
        plate.setImgUrl(JsonUtils.optString(plateJson, "imgUrl", null));

        // put social share options (if any)
        plate.setSocialShareType(JsonUtils.optString(plateJson, "network", null));

        // put tracking url (if any)
        plate.setTrackingUrl(JsonUtils.optString(plateJson, "trackUrl", null));

        if(plateJson.has("domains")) {
            // The domains array is kept as its JSON text, for example ["x","y"], not as a list.
            plate.setDomains(plateJson.getJSONArray("domains").toString());
        }

        plate.setStatistics(JsonUtils.parseList(plateJson, "statistics", new AdsStatisticsParser.DefaultStatisticsParser()));

        return plate;
    }
    
    /**
     * begin, step and end are required. The begin days go through a SortedUniqueList before the
     * sequence is built.
     */
    private ShowDaysSequence parseShowDaysSequence(JSONObject showDaysJson) throws JSONException {
        SortedUniqueList<Integer> beginDays = new SortedUniqueList<>();
        JSONArray jsonBeginDays = showDaysJson.getJSONArray("begin");
        for (int i = 0; i < jsonBeginDays.length(); i++) {
            beginDays.add(jsonBeginDays.getInt(i));
        }
        return ShowDaysSequences.newPredefinedDaysSequence(beginDays, showDaysJson.getInt("step"), showDaysJson.getInt("end"));
    }

    private String parseType(JSONObject plateJson) throws JSONException {
        // falls back to the id when no type is given
        return plateJson.has("type") ? plateJson.getString("type") : plateJson.getString("id");
    }

    /**
     * Image, id and the close-button flag are optional and default to empty strings or false.
     * Texts are required and buttons are optional. The id doubles as the custom type.
     */
    private CustomPlateInfo parseCustomPlateInfo(JSONObject plateJson) throws JSONException {
        CustomPlateInfo customPlateInfo = new CustomPlateInfo();
        customPlateInfo.setImageUrl(plateJson.optString("image"));

        customPlateInfo.setType(plateJson.optString("id"));
        customPlateInfo.setVisibleCloseButton(plateJson.optBoolean("visible-close-button"));

        customPlateInfo.setTexts(parseTexts(plateJson));

        customPlateInfo.setButtons(parseButtons(plateJson));

        return customPlateInfo;
    }

    /**
     * A missing buttons array yields an empty list. Each button needs type, fill-color and
     * text-color. The stroke-color may be absent, in which case it is stored as an empty string.
     */
    private List<CustomPlateInfo.Button> parseButtons(JSONObject plateJson) throws JSONException {
        JSONArray json = plateJson.optJSONArray("buttons");
        List<CustomPlateInfo.Button> buttons = new ArrayList<>();

        if (null != json) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject buttonJson = json.getJSONObject(i);

                CustomPlateInfo.Button button = new CustomPlateInfo.Button();
                String buttonType = buttonJson.getString("type");
                CustomPlateInfo.ButtonPayload payload = new CustomPlateInfo.ButtonPayload();

                button.setFillColor(parseRequiredColor(buttonJson, "fill-color"));

                button.setTextColor(parseRequiredColor(buttonJson, "text-color"));

                button.setStrokeColor(parseOptionalColor(buttonJson, "stroke-color"));

                button.setTitle(buttonJson.optString("title"));

                // The payload is attached before it is filled, which works because the button
                // holds the same object that the branches below modify.
                button.setPayload(payload);

                // only url and intent payload types are supported
                if ("android-intent".equals(buttonType)) {
                    payload.setIntentInfo(parseIntentInfo(buttonJson));
                } else if ("url".equals(buttonType)) {
                    payload.setUrl(parseUrl(buttonJson));
                }
                // A button of any other type is still added, with an empty payload.
                buttons.add(button);
            }
        }
        return buttons;
    }

    /**
     * getString throws when the key is absent, and validateColor throws when the value is empty or
     * unparseable. For example, #FF0000 passes while #GG0000 fails.
     */
    private String parseRequiredColor(JSONObject jsonObject, String fieldName) throws JSONException {
        String color = jsonObject.getString(fieldName);
        validateColor(color);
        return color;
    }

    /**
     * optString returns an empty string for a missing key, and only a non-empty value is
     * validated. So an absent color is accepted, while a malformed one still throws.
     */
    private String parseOptionalColor(JSONObject jsonObject, String fieldName) throws JSONException {
        String color = jsonObject.optString(fieldName);
        if (!TextUtils.isEmpty(color)) {
            validateColor(color);
        }
        return color;
    }

    /**
     * Without a payload object the returned IntentInfo is empty. With a payload, the intent key is
     * required. All intent fields default to empty strings, and extras default to an empty map.
     */
    private CustomPlateInfo.ButtonPayload.IntentInfo parseIntentInfo(JSONObject buttonJson) throws JSONException {
        CustomPlateInfo.ButtonPayload.IntentInfo intentInfo = new CustomPlateInfo.ButtonPayload.IntentInfo();
        JSONObject payload = buttonJson.optJSONObject("payload");
        if (null != payload) {
            JSONObject intentJson = payload.getJSONObject("intent");
            if(null != intentJson) {
                intentInfo.setAction(intentJson.optString("action"));

                intentInfo.setUri(intentJson.optString("uri"));

                intentInfo.setCategory(intentJson.optString("category"));

                intentInfo.setType(intentJson.optString("mime-type"));

                intentInfo.setComponentClassName(intentJson.optString("class-name"));

                intentInfo.setComponentPackage(intentJson.optString("package"));

                intentInfo.setExtras(parseExtras(intentJson));
            }
        }
        return intentInfo;
    }

    /**
     * No payload gives an empty string, but a payload without url throws JSONException.
     */
    private String parseUrl(JSONObject buttonJson) throws JSONException {
        JSONObject payload = buttonJson.optJSONObject("payload");
        return null != payload ? payload.getString("url"): "";
    }

    /**
     * All key-value pairs of every object in extras are merged into one map. A later key
     * overwrites an earlier one, so [{"a":"1"},{"a":"2"}] gives a=2.
     */
    private Map<String, String> parseExtras(JSONObject intentJson) throws JSONException {
        JSONArray extrasJson = intentJson.optJSONArray("extras");
        Map<String, String> extras = new HashMap<>();
        if(null != extrasJson) {
            for (int i=0; i<extrasJson.length(); i++) {
                JSONObject extraJson = (JSONObject) extrasJson.get(i);
                Iterator<String> keysIterator = extraJson.keys();
                while(keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    extras.put(key, extraJson.getString(key));
                }
            }
        }
        return extras;
    }

    /**
     * The texts array is required and may be empty. Each entry needs a valid color, while
     * alignment and size are optional.
     */
    private List<CustomPlateInfo.TextInfo> parseTexts(JSONObject plateJson) throws JSONException {
        JSONArray texts = plateJson.getJSONArray("texts");
        List<CustomPlateInfo.TextInfo> list = new ArrayList<>();

        for(int j = 0; j < texts.length(); j++) {
            CustomPlateInfo.TextInfo textInfo = new CustomPlateInfo.TextInfo();
            JSONObject node = texts.getJSONObject(j);

            // Only left, right and center-horizontal gravity are kept. Anything else becomes
            // NO_GRAVITY, for example 17 (Gravity.CENTER). A missing alignment, which optInt reads
            // as 0, also ends up as NO_GRAVITY.
            int align = node.optInt("alignment");
            if (align != Gravity.LEFT && align != Gravity.RIGHT && align != Gravity.CENTER_HORIZONTAL) {
                align = Gravity.NO_GRAVITY;
            }

            // A missing size is stored as -1.
            int size = node.optInt("size", -1);
            textInfo.setAlignment(align);
            textInfo.setSize(size);

            String color = node.getString("color");
            validateColor(color);

            textInfo.setTextColor(color);

            textInfo.setText(node.optString("body"));

            list.add(textInfo);
        }

        return list;
    }

    /**
     * An empty or null string is rejected first. Otherwise Color.parseColor decides, and its
     * IllegalArgumentException is rethrown as JSONException with the same message, so callers
     * handle a single exception type.
     */
    private void validateColor(String color) throws JSONException {
        if (TextUtils.isEmpty(color)) {
            throw new JSONException("text color is empty");
        }

        try {
            Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
