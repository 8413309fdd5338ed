package standin.mailapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of the mail API stand-in (see MailApiServer): the configuration JSON it hands out and
 * the accounts with their messages (each message with its attachments, money transfers among
 * them). The start and the tests fill it with made-up data; requests that change mail change it.
 */
public class MailStore {
    private String configuration;
    private final Map<String, JSONArray> messages = new LinkedHashMap<>();

    public synchronized void setConfiguration(String json) {
        configuration = json;
    }

    public synchronized String getConfiguration() {
        return configuration;
    }

    public synchronized void addAccount(String login) {
        messages.put(login, new JSONArray());
    }

    /** Adds a message to the account; its money transfers sit in its "money" array. */
    public synchronized void addMessage(String login, JSONObject message) {
        messages.get(login).put(message);
    }

    /** The money transfer with this id in any account's messages; null when there is none. */
    public synchronized JSONObject findMoney(String transactionId) throws JSONException {
        for (JSONArray list : messages.values()) {
            for (int i = 0; i < list.length(); i++) {
                JSONArray money = list.getJSONObject(i).optJSONArray("money");
                for (int j = 0; money != null && j < money.length(); j++) {
                    if (money.getJSONObject(j).getString("transactionId").equals(transactionId)) {
                        return money.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    /** Marks the money transfer cancelled; false when there is none with this id. */
    public synchronized boolean cancelMoney(String transactionId) throws JSONException {
        JSONObject money = findMoney(transactionId);
        if (money == null) {
            return false;
        }
        money.put("transationState", "cancelled");
        return true;
    }
}
