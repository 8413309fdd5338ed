package ru.pelraro.fragments.mailbox;

import java.util.Map;

/**
 * Takes the read screen's analytics events that are sent once per message.
 */
public interface AnalyticsEventListener {

    void onAnalyticsEvent(AnalyticEvent event, Map<String, String> params);

    /**
     * The events sent so far, by name, with the id of the message each was sent for.
     */
    Map<String, String> getHandledAnalyticsEvents();
}
