/*
 * Builds a PushFilterEntity from its required id and name, stamping every entity with the filter
 * type given at construction. The third constructor argument is always passed as null.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;

public class PushFilterEntityParser extends BaseParser {

    private final PushFilter.Type filterType;

    @Override
    public Object parseObject(JSONObject object) throws JSONException {
        return parseEntity(object);
    }

    public PushFilterEntityParser(PushFilter.Type filterType) {
        this.filterType = filterType;
    }

    public PushFilterEntity parseEntity(JSONObject entityJson) throws JSONException {
        return new PushFilterEntity(entityJson.getLong("id"), filterType, null, entityJson.getString("name"));
    }
}
