/*
 * Checks the analytics pipeline under Robolectric, reading its output back from logs and
 * SharedPreferences. Each test first polls with ConfigurationTest.await until the served
 * configuration is in effect. One test then tracks an event and checks each tracker's log line and
 * the per-event preference counters. The other drives PerformanceMonitor traces and checks the one
 * log line written when the shared trace stops.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.util.AnalyticsParameters;
import ru.pelraro.util.log.Log;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context application = RuntimeEnvironment.getApplication();

    /**
     * An event tracked through the application's analytics reaches each of its trackers with
     * its parameters and the behaviour name of the configuration in effect.
     */
    @Test
    public void eventReachesEveryTrackerWithBehaviourName() throws Exception {
        // The behaviour name is present only once the served configuration has been applied.
        // Polling avoids racing its loading.
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "served".equals(Locator.from(application).locate(AnalyticsParameters.class).get("behaviorname"));
            }
        });
        // LinkedHashMap keeps insertion order, so Action comes before the appended behaviorname in
        // the rendered text.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Action", "Move");
        AnalyticsTracker.from(application).trackEvent("Message_Action", params);
        // Flushes the buffered log so LogSource's lines include the event before they are read.
        Log.commit();

        // Expected text: the event name, then its parameters in insertion order with behaviorname
        // added last.
        String event = "Message_Action {Action=Move, behaviorname=served}";
        assertEquals("YOUR_FLURRY_API_KEY: " + event, last(ShadowLog.getLogsForTag("Flurry")));
        String firebase = last(ShadowLog.getLogsForTag("FirebaseAnalytics"));
        // Order is not fixed for this tracker's output, so only the pieces are checked.
        assertTrue(firebase, firebase.startsWith("Message_Action ") && firebase.contains(" Action=Move")
                && firebase.contains(" behaviorname=served"));
        List<String> lines = Locator.from(application).locate(LogSource.class).getLines();
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).contains(event));
        // One event gives a count of 1 in both the application-wide and the session counts.
        assertEquals(1, prefs("analytics_application").getInt("Message_Action", 0));
        assertEquals(1, prefs("analytics_session").getInt("Message_Action", 0));
        assertEquals("{Action=Move, behaviorname=served}", prefs("analytics_events").getString("Message_Action", null));
        // The usage entry only has to be a positive value.
        assertTrue(prefs("analytics_usage").getLong("Message_Action", 0) > 0);
    }

    /**
     * With Firebase Performance on in the configuration, the getters of one name share a
     * trace until it is stopped; its counters add up and a second stop does nothing.
     */
    @Test
    public void traceOfOneNameIsSharedUntilStopped() throws Exception {
        final PerformanceMonitor monitor = PerformanceMonitor.from(application);
        ConfigurationTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Locator.from(application).locate(ConfigurationHolder.class)
                        .getConfiguration().isFirebasePerformanceAvailable();
            }
        });
        // Both getters return handles for the same name, so they share one trace.
        PerformanceMonitor.TraceWrapper first = monitor.getSendMessageTrace();
        PerformanceMonitor.TraceWrapper second = monitor.getSendMessageTrace();
        first.start();
        first.incrementCounter("attempts");
        second.incrementCounter("attempts", 2);
        // The second handle's stop ends the shared trace. first.stop is then a second stop and
        // logs nothing, and the increment after it is not counted.
        second.stop();
        first.stop();
        first.incrementCounter("attempts");

        List<ShadowLog.LogItem> stops = ShadowLog.getLogsForTag("FirebasePerformance");
        assertEquals(1, stops.size());
        // Example line: "send_message 12 ms {attempts=3}". 3 is 1 from first plus 2 from second;
        // the increment after the stops is left out.
        assertTrue(stops.get(0).msg, stops.get(0).msg.matches("send_message \\d+ ms \\{attempts=3\\}"));
    }

    /**
     * Message of the newest entry for the tag.
     */
    private static String last(List<ShadowLog.LogItem> items) {
        return items.get(items.size() - 1).msg;
    }

    private SharedPreferences prefs(String name) {
        return application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
