package ru.pelraro;

import android.app.Application;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.util.log.Log;

/**
 * The application: it holds the Locator with the app-wide services and runs the initializers at
 * start, in the order in which they need each other.
 */
public class MailApplication extends Application {
    private final Locator mLocator = new Locator();

    public interface Initializer {
        void init(MailApplication application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocator.register(LogDirectoryProvider.class, new LogDirectoryProvider() {
            @Override
            public File getLogDirectory() {
                return new File(getFilesDir(), "logs");
            }
        });
        for (Initializer initializer : createInitializers()) {
            initializer.init(this);
        }
        Thread.setDefaultUncaughtExceptionHandler(
                Log.createUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    private List<Initializer> createInitializers() {
        return Arrays.asList(
                new ClassPresenceChecker(),
                new LoggingInitializer(),
                new ShortcutBadgeInitializer());
    }

    public Locator getLocator() {
        return mLocator;
    }
}
