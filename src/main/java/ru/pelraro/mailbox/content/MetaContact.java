package ru.pelraro.mailbox.content;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.JsonUtils;

/**
 * The sender's contact card a message may carry in its meta data (JSON with "email", "name" and
 * "phone"), offered for the phone's contacts.
 */
public class MetaContact {

    private final String address;
    private final String name;
    private final String phone;

    private MetaContact(String address, String name, String phone) {
        this.address = address;
        this.name = name;
        this.phone = phone;
    }

    /**
     * Null when the meta data is not JSON or names no address.
     */
    public static MetaContact parse(String meta) {
        try {
            JSONObject json = new JSONObject(meta);
            String address = JsonUtils.optString(json, "email", null);
            return address == null ? null : new MetaContact(address, JsonUtils.optString(json, "name", null),
                    JsonUtils.optString(json, "phone", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
