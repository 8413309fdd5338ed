/*
 * Configures the app-wide Log from build flags: it gathers ADB, file and buffer handlers, installs
 * them, sets filtering and adds a constraint that masks e-mail addresses. Both branches of the
 * buffer flag register a LogSource in the locator, either the buffering handler itself or an empty
 * source, so a later lookup of LogSource finds one either way.
 */
package ru.pelraro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailapp.BuildSettings;
import ru.pelraro.util.BufferedLogHandler;
import ru.pelraro.util.FileUtils;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.log.LogHandler;
import ru.pelraro.util.log.LogHandlers;

@LogConfig(logCategory = "APP", logTag = "SetUpApplicationLogging")
class LoggingInitializer implements MailApplication.Initializer {
    @Override
    public void init(MailApplication application) {
        List<LogHandler> handlers = new ArrayList<LogHandler>(2);
        if (BuildSettings.LOG_TO_ADB) {
            handlers.add(createAdbLogHandler());
        }
        if (BuildSettings.LOG_TO_FILE) {
            try {
                handlers.add(createLogFileHandler(application));
            } catch (IOException e) {
                android.util.Log.e("ApplicationLogging", "Cannot create file log handler", e);
            }
        }
        // Checked before the buffer handler is added, so the warning fires whenever neither ADB
        // nor file logging is active, even if buffering is on.
        if (handlers.isEmpty()) {
            android.util.Log.w("ApplicationLogging",
                    "No log handlers are set. App will proceed in silent mode except crash reporting.");
        }
        if (BuildSettings.LOG_TO_BUFFER) {
            handlers.add(createBufferHandler(application));
        } else {
            registerEmptyLogSource(application);
        }
        Log.setHandlers(handlers);
        Log.setFilteringEnabled(BuildSettings.LOG_FILTERING);
        Log.addConstraint(Constraints.newRegexpConstraint("(%\\w{2}|\\W|^)(([\\w\\-.]|%2[Dd]){3})([\\w\\-.]|%2[Dd])+(%40|@)([\\w\\-]+\\.[A-Za-z]+)", "$1$2***$5$6"));
        Log.getLog(LoggingInitializer.class).i("Logging initiated");
    }

    private LogHandler createBufferHandler(MailApplication application) {
        BufferedLogHandler bufferHandler = new BufferedLogHandler(409600);
        // The same object both receives log output as a handler and serves the buffered lines as
        // the LogSource.
        Locator.from(application).register(LogSource.class, bufferHandler);
        return bufferHandler;
    }

    private void registerEmptyLogSource(MailApplication application) {
        // Registered when buffering is off, so a LogSource lookup still succeeds and simply yields
        // no lines.
        Locator.from(application).register(LogSource.class, new LogSource() {
            @Override
            public List<String> getLines() {
                return Collections.emptyList();
            }
        });
    }

    private LogHandler createLogFileHandler(MailApplication application) throws IOException {
        // The directory comes from the LogDirectoryProvider service in the locator; any
        // IOException propagates to init, which logs it and skips the file handler.
        String absolutePath = FileUtils.getLogFile(Locator.from(application).locate(LogDirectoryProvider.class)
                .getLogDirectory()).getAbsolutePath();
        return LogHandlers.newFileLogHandler(Level.ALL, absolutePath, 1048576, 4);
    }

    private LogHandler createAdbLogHandler() {
        return LogHandlers.newAdbLogHandler(Level.ALL);
    }
}
