/*
 * Maps two JSON shapes of a money attachment onto AttachMoney. One is a flat object with every key
 * at the top level, and the other has an id plus a nested meta object. Both parsers throw
 * JSONException when a required key is missing. Both keep the amount as the raw string.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachMoney;

public interface JsonParser<T> {

    T parse(JSONObject json) throws JSONException;

    static final class AttachMoneyJsonParser implements JsonParser<AttachMoney> {

        @Override
        public AttachMoney parse(JSONObject json) throws JSONException {
            return parseAttachMoney(json);
        }

        public AttachMoney parseAttachMoney(JSONObject jsonObject) throws JSONException {
            final AttachMoney attachMoney = new AttachMoney();
            attachMoney.setTransactionId(jsonObject.getString("transactionId"));
            attachMoney.setPhone(jsonObject.optString("phone"));
            attachMoney.setCardType(jsonObject.getString("typeCard"));
            attachMoney.setExpires(jsonObject.getLong("expires"));
            // A missing state falls back to pending, and the phone read above becomes an empty
            // string when absent.
            attachMoney.setTransactionState(jsonObject.optString("transationState", "pending"));
            attachMoney.setCurrency(jsonObject.getString("currency"));
            attachMoney.setAmount(jsonObject.getString("amount"));
            return attachMoney;
        }
    }

    static final class MetaAttachMoneyParser implements JsonParser<AttachMoney> {

        @Override
        public AttachMoney parse(JSONObject json) throws JSONException {
            return parseAttachMoney(json);
        }

        public AttachMoney parseAttachMoney(JSONObject metaJson) throws JSONException {
            final AttachMoney attachMoney = new AttachMoney();
            // Only the id is read from the outer object. Every other field comes from meta, and a
            // missing meta throws.
            attachMoney.setTransactionId(metaJson.getString("id"));
            final JSONObject jsonObject = metaJson.getJSONObject("meta");
            attachMoney.setPhone(jsonObject.optString("phone"));
            attachMoney.setCardType(jsonObject.getString("card_type"));
            attachMoney.setTransactionState(jsonObject.getString("state"));
            attachMoney.setExpires(jsonObject.getLong("expires"));
            // Currency defaults to RUB here. The state is always set to SENT, which the flat
            // parser never sets.
            attachMoney.setCurrency(jsonObject.optString("currency", "RUB"));
            attachMoney.setAmount(jsonObject.getString("amount"));
            attachMoney.setState(AttachMoney.State.SENT);
            return attachMoney;
        }
    }

}
