package ru.pelraro.mailbox.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AdsStatistic;

/**
 * Reads a tracking address: the advertising event it is called on and its URL, both required.
 */
public class AdsStatisticParser {

    public AdsStatistic parseStatistic(JSONObject json) throws JSONException {
        AdsStatistic statistic = new AdsStatistic();
        statistic.setAction(json.getString("action"));
        statistic.setUrl(json.getString("url"));
        return statistic;
    }
}
