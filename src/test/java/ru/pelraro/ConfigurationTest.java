/*
 * Robolectric tests of how the configuration is loaded at start-up. Each test first waits for the
 * application's own start-up refresh. It then builds a new holder through ConfigInitializer, with
 * a stored file and a last-request time set up beforehand, and checks which configuration's
 * behavior name is in effect. The stored file in the files directory and the last-request time
 * kept by ConfigurationRepository are the state shared between the application's start and each
 * new holder. The await helper, also used by the other test classes, drives the main looper so
 * that asynchronous refreshes can deliver their results.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.control.AppWidgetHelper;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /**
     * One day in milliseconds, 86,400,000. Half a day makes a stored configuration count as
     * current and two days as outdated, so the refresh threshold lies between them.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final MailApplication application = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * The file the served configuration is written to; the tests overwrite it to set up what a new
     * holder reads when it is created.
     */
    private final File stored = new File(application.getFilesDir(), "configuration.json");

    /**
     * At the first start the bundled configuration is outdated, so the server's is fetched,
     * stored with its issue time and put into effect (the widget counter is set with it).
     */
    @Test
    public void startFetchesStoresAndAppliesServerConfiguration() throws Exception {
        awaitStartUp();
        ConfigurationHolder holder = Locator.from(application).locate(ConfigurationHolder.class);
        // The behavior name shows which source is in effect: "served" from the server, or "stored"
        // and "bundled" in the other tests.
        assertEquals("served", holder.getConfiguration().getBehaviorName());
        // The issue time equals the recorded request time, which ties the applied configuration to
        // the fetch that produced it.
        assertEquals(ConfigurationRepository.getLastConfigurationRequest(application), holder.getConfiguration().getIssueTime());
        assertEquals(TestMailApplication.SERVED_CONFIGURATION, read(stored));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(application).getInt(AppWidgetHelper.PREF_WIDGET_COUNTER, -1));
    }

    /** A stored configuration is used at once; only an outdated one is replaced by the server's. */
    @Test
    public void storedConfigurationIsRefreshedWhenOutdated() throws Exception {
        awaitStartUp();
        // Written after start-up has finished, so the start's own write of the served
        // configuration cannot replace it.
        Files.write(stored.toPath(), "{\"jsonname\":\"stored\",\"promo\":{\"plates\":[]}}".getBytes(StandardCharsets.UTF_8));
        ConfigurationRepository.setLastConfigurationRequest(application, System.currentTimeMillis() - DAY / 2);
        ConfigurationHolder fresh = new ConfigInitializer().createConfigurator(application);
        // Half a day old: the command is already done when the holder is created, so no server
        // fetch is pending.
        assertTrue(fresh.getConfigurationCommand().isDone());
        assertEquals("stored", fresh.getConfiguration().getBehaviorName());

        ConfigurationRepository.setLastConfigurationRequest(application, System.currentTimeMillis() - 2 * DAY);
        final ConfigurationHolder outdated = new ConfigInitializer().createConfigurator(application);
        // Two days old: the served configuration arrives asynchronously, so the test polls until
        // both the holder and the file show it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "served".equals(outdated.getConfiguration().getBehaviorName())
                        && TestMailApplication.SERVED_CONFIGURATION.equals(read(stored));
            }
        });
    }

    /** A malformed stored configuration falls back to the bundled one, which stays when the server fails. */
    @Test
    public void bundledConfigurationStaysWhenStoredIsMalformedAndServerFails() throws Exception {
        awaitStartUp();
        Files.write(stored.toPath(), "{\"jsonname\":".getBytes(StandardCharsets.UTF_8));
        // With no configuration on the server, the refresh fails.
        TestMailApplication.server().getStore().setConfiguration(null);
        ConfigurationHolder holder = new ConfigInitializer().createConfigurator(application);
        assertEquals("bundled", holder.getConfiguration().getBehaviorName());
        // The command completes with null, and the bundled configuration is still in effect
        // afterwards.
        assertNull(holder.getConfigurationCommand().get(10, TimeUnit.SECONDS));
        assertEquals("bundled", holder.getConfiguration().getBehaviorName());
        // Start-up had left the request time above 0; creating this holder with a malformed file
        // and a failing server brought it back to 0.
        assertEquals(0, ConfigurationRepository.getLastConfigurationRequest(application));
    }

    /** Waits until the start's configuration refresh has been stored and put into effect. */
    private void awaitStartUp() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two signs that the start's refresh is complete: a recorded request time and the
                // widget counter, which is written when the configuration is put into effect.
                return ConfigurationRepository.getLastConfigurationRequest(application) > 0
                        && PreferenceManager.getDefaultSharedPreferences(application).contains(AppWidgetHelper.PREF_WIDGET_COUNTER);
            }
        });
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time. fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Condition not met in time");
            }
            // Idling the main looper runs tasks posted to it, such as completion callbacks. The 10
            // ms sleep gives background threads time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
