package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachMoney;

public interface JsonParser<T> {

    T parse(JSONObject json) throws JSONException;

    /**
     * Reads the flat transaction format. transactionId, typeCard, expires, currency and amount are
     * required. A missing phone becomes an empty string.
     */
    static final class AttachMoneyJsonParser implements JsonParser<AttachMoney> {

        @Override
        public AttachMoney parse(JSONObject json) throws JSONException {
            return parseAttachMoney(json);
        }

        public AttachMoney parseAttachMoney(JSONObject jsonObject) throws JSONException {
            final AttachMoney attachMoney = new AttachMoney();
            attachMoney.setTransactionId(jsonObject.getString("transactionId"));
            String phone = jsonObject.optString("phone");
            attachMoney.setPhone(phone);
            String cardType = jsonObject.getString("typeCard");
            attachMoney.setCardType(cardType);
            attachMoney.setExpires(jsonObject.getLong("expires"));
            // The key is read exactly as spelled here. When it is absent, the state is "pending".
            String transationState = jsonObject.optString("transationState", "pending");
            attachMoney.setTransactionState(transationState);
            String currency = jsonObject.getString("currency");
            attachMoney.setCurrency(currency);
            String amount = jsonObject.getString("amount");
            attachMoney.setAmount(amount);
            return attachMoney;
        }
    }

    /**
     * Reads the format where only the id is top-level and the rest sits in a nested "meta" object.
     * A missing "meta" throws. Unlike the flat format, state is required here and currency
     * defaults to "RUB".
     */
    static final class MetaAttachMoneyParser implements JsonParser<AttachMoney> {

        @Override
        public AttachMoney parse(JSONObject json) throws JSONException {
            return parseAttachMoney(json);
        }

        public AttachMoney parseAttachMoney(JSONObject metaJson) throws JSONException {
            final AttachMoney attachMoney = new AttachMoney();
            attachMoney.setTransactionId(metaJson.getString("id"));
            final JSONObject jsonObject = metaJson.getJSONObject("meta");
            String phone = jsonObject.optString("phone");
            attachMoney.setPhone(phone);
            String cardType = jsonObject.getString("card_type");
            attachMoney.setCardType(cardType);
            final String state = jsonObject.getString("state");
            attachMoney.setTransactionState(state);
            attachMoney.setExpires(jsonObject.getLong("expires"));
            String currency = jsonObject.optString("currency", "RUB");
            attachMoney.setCurrency(currency);
            final String amount = jsonObject.getString("amount");
            attachMoney.setAmount(amount);
            // Every attach parsed from this format is marked SENT, whatever its transaction state
            // says.
            attachMoney.setState(AttachMoney.State.SENT);
            return attachMoney;
        }
    }

}
