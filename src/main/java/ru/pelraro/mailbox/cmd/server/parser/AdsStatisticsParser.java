/*
 * Turns a JSON object into an ads statistic record. The nested default implementation hands each
 * object to the one AdsStatisticParser it owns, and reports no collected statistics of its own.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AdsStatistic;

public interface AdsStatisticsParser<T> {

    T parse(JSONObject json) throws JSONException;

    List<T> getStatistics();

    class DefaultStatisticsParser implements AdsStatisticsParser<AdsStatistic> {

        private final AdsStatisticParser statisticParser = new AdsStatisticParser();

        @Override
        public List<AdsStatistic> getStatistics() {
            // The returned list is immutable, so callers that try to add to it get
            // UnsupportedOperationException.
            return Collections.emptyList();
        }

        @Override
        public AdsStatistic parse(JSONObject json) throws JSONException {
            return parseStatistic(json);
        }

        public AdsStatistic parseStatistic(JSONObject json) throws JSONException {
            return statisticParser.parseStatistic(json);
        }
    }
}
