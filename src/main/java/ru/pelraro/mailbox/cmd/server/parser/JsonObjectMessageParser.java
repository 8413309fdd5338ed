/*
 * Wraps BaseJsonObjectParser, passing the account name and default flags to its constructor and
 * delegating parseObjectMessage to it unchanged.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailMessage;

public class JsonObjectMessageParser extends BaseJsonObjectParser {

    public JsonObjectMessageParser(String accountName, int defaultFlags) {
        super(accountName, defaultFlags);
    }

    @Override
    public MailMessage parseObjectMessage(JSONObject jsonObject) throws JSONException {
        return super.parseObjectMessage(jsonObject);
    }


}
