package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the server-data parsers. A parser overrides parse or parseObject; parse reads
 * with parseObject unless overridden.
 */
public abstract class BaseParser {

    public Object parse(JSONObject object) throws JSONException {
        return parseObject(object);
    }

    public Object parseObject(JSONObject object) throws JSONException {
        throw new UnsupportedOperationException(getClass().getName() + " does not parse objects");
    }
}
