/*
 * Keeps the current Configuration in memory and hands out a Command that yields it. The
 * constructor blocks to load a starting value from local storage, falling back to the etalon
 * loader and then to an empty MutableConfiguration. If that value is outdated, it starts the
 * refresh loader and observes its updates, replacing the in-memory value and writing each update
 * back through local storage. Otherwise the command is already resolved with the loaded value.
 * Both mutable fields are volatile, so a write made by the update callback is visible to readers
 * on other threads.
 */
package ru.pelraro.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.config.source.ConfigProvider;
import ru.pelraro.config.source.ContentConfigProvider;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ConfigurationKeys;
import ru.pelraro.mailbox.cmd.ResolvedCommand;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MutableConfiguration;
import ru.pelraro.util.SystemTimeProvider;
import ru.pelraro.util.TimeProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ConfigurationRepository", logLevel = Level.D)
public class ConfigurationRepository implements ConfigurationHolder {

    private static final Log log = Log.getLog(ConfigurationRepository.class);

    private final Context appContext;
    private final ConfigProvider etalonLoader;
    private final ContentConfigProvider localStorage;
    private final ConfigProvider refreshLoader;
    private final CommandArbiter arbiter;
    private final TimeProvider timeProvider;

    private volatile Configuration configuration;
    private volatile Command<Configuration> configurationCommand;

    public ConfigurationRepository(Context context,
                                   ConfigProvider etalonLoader,
                                   ContentConfigProvider localStorage,
                                   ConfigProvider refreshLoader) {
        this(context, etalonLoader, localStorage, refreshLoader, new SystemTimeProvider());
    }

    /**
     * Package-private so a TimeProvider other than SystemTimeProvider can be supplied; arbiter is
     * assigned before loadConfiguration because both loads execute through it.
     */
    ConfigurationRepository(Context context,
                            ConfigProvider etalonLoader,
                            ContentConfigProvider localStorage,
                            ConfigProvider refreshLoader,
                            TimeProvider timeProvider) {
        this.appContext = context.getApplicationContext();
        this.etalonLoader = etalonLoader;
        this.localStorage = localStorage;
        this.refreshLoader = refreshLoader;
        this.arbiter = CommandArbiter.getInstance(this.appContext);
        this.timeProvider = timeProvider;
        // Blocks the caller for up to one second on local storage, then without a limit on the
        // etalon load.
        Configuration localConfiguration = loadConfiguration();
        setConfiguration(localConfiguration);
        if (isConfigurationOutdated(localConfiguration)) {
            // The command field must be set before observeConfigurationUpdates, because that
            // method registers on whatever configurationCommand holds.
            setConfigurationCommand(startRefresh());
            observeConfigurationUpdates();
        } else {
            // Fresh data needs no refresh, so getConfigurationCommand returns a command already
            // resolved with the loaded value.
            this.configurationCommand = new ResolvedCommand<>(this.configuration);
        }
    }

    public static long getLastConfigurationRequest(Context context) {
        // Returns -1 when the timestamp was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("prefs_key_last_configuration_request", -1L);
    }

    public static void setLastConfigurationRequest(Context context, long timestamp) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("prefs_key_last_configuration_request", timestamp).apply();
    }

    /**
     * Never returns null: local storage first, then the etalon, then an empty
     * MutableConfiguration.
     */
    private Configuration loadConfiguration() {
        Configuration result = loadLocalConfiguration();
        if (result == null) {
            result = loadEtalonConfiguration();
            if (result == null) {
                result = new MutableConfiguration();
            }
        }
        return result;
    }



    private Configuration loadLocalConfiguration() {
        try {
            // A timeout, interruption or failure is logged and yields null, which sends
            // loadConfiguration on to the etalon.
            return localStorage.getConfigCommand().execute(arbiter).get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.e("Unable to load local configuration", e);
        }
        return null;
    }

    private Configuration loadEtalonConfiguration() {
        try {
            // Unlike the local load, this wait has no timeout.
            return etalonLoader.getConfigCommand().execute(arbiter).get();
        } catch (InterruptedException | ExecutionException e) {
            log.e("Unable to load etalon configuration", e);
        }
        return null;
    }

    private boolean isConfigurationOutdated(Configuration configuration) {
        long now = System.currentTimeMillis();
        // Outdated when the time provider demands an update or the validity window has passed. For
        // example, issue time 1000 with period 500 expires at 1500, so now = 1600 is outdated and
        // now = 1400 is not. The current time here comes from System.currentTimeMillis, not from
        // the time provider.
        return timeProvider.isUpdateRequired(appContext) || configuration.getIssueTime() + configuration.getOutDatePeriod() < now;
    }



    private Command<Configuration> startRefresh() {
        // Stores 0 as the last request timestamp before executing; RefreshConfigurationCommand
        // uses this stored value as the issue time of what it parses.
        setLastConfigurationRequest(appContext, 0);
        return refreshLoader.getConfigCommand().execute(arbiter);
    }

    private void observeConfigurationUpdates() {
        configurationCommand.observe(ConfigurationKeys.configurationUpdates(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(Configuration result) {
                // Replaces the in-memory value first, then persists it through local storage
                // without waiting on the returned command.
                configuration = result;
                localStorage.getContentUpdateCommand(result).execute(arbiter);
            }
        });
    }

    @Override
    @NonNull
    public Configuration getConfiguration() {
        return configuration;
    }


    @Override
    @NonNull
    public Command<Configuration> getConfigurationCommand() {
        return configurationCommand;
    }

    private void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    private void setConfigurationCommand(Command<Configuration> configurationCommand) {
        this.configurationCommand = configurationCommand;
    }

}
