package ru.pelraro;

import android.app.Application;
import android.os.Build;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.auth.AuthApplication;
import ru.pelraro.auth.AuthConfig;
import ru.pelraro.auth.OauthParamsProvider;
import ru.pelraro.mailapp.navigation.Navigator;
import ru.pelraro.mailbox.arbiter.CommandArbiter;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.DefaultDataManagerImpl;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.scheduling.JobInfoScheduler;
import ru.pelraro.util.scheduling.Scheduler;

/**
 * The application: it holds the Locator with the app-wide services and runs the initializers at
 * start, in the order in which they need each other.
 */
public class MailApplication extends Application implements AuthApplication {
    private final Locator mLocator = new Locator();
    private AccountManagerBase mAccountManagerWrapper;
    private AppForegroundTracker mLifecycleHandler;

    public interface Initializer {
        void init(MailApplication application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLifecycleHandler = new AppForegroundTracker(this);
        registerActivityLifecycleCallbacks(mLifecycleHandler);
        mLocator.register(LogDirectoryProvider.class, new LogDirectoryProvider() {
            @Override
            public File getLogDirectory() {
                return new File(getFilesDir(), "logs");
            }
        });
        mLocator.register(CommandArbiter.class, new CommandArbiter());
        mLocator.register(ProgressRelay.class, new ProgressRelay());
        DefaultDataManagerImpl dataManager = new DefaultDataManagerImpl(this);
        mLocator.register(CommonDataManager.class, dataManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLocator.register(Scheduler.class, new JobInfoScheduler(this));
        }
        for (Initializer initializer : createInitializers()) {
            initializer.init(this);
        }
        // Its constructor needs the ConfigurationHolder that ConfigInitializer registered.
        mLocator.register(PerformanceMonitor.class, new PerformanceMonitor(this));
        mLifecycleHandler.addCallback(new PinProtectionCallbacks(this));
        // After the initializers, so that the database is opened with logging set up.
        dataManager.init();
        mLocator.register(Navigator.class, new Navigator(this));
        mLocator.register(PushController.class, new PushController(this));
        Thread.setDefaultUncaughtExceptionHandler(
                Log.createUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    private List<Initializer> createInitializers() {
        return Arrays.asList(
                new ClassPresenceChecker(),
                new LoggingInitializer(),
                new ConfigInitializer(),
                new BehaviorConfigInitializer(),
                new AnalyticsInitializer(),
                new AuthInitializer(),
                new AccountManagerInitializer(),
                new ShortcutBadgeInitializer(),
                new SyncJobInitializer());
    }

    void setAccountManagerWrapper(AccountManagerBase wrapper) {
        mAccountManagerWrapper = wrapper;
    }

    /**
     * The app's way to Android's AccountManager, set at start by AccountManagerInitializer.
     */
    public AccountManagerBase getAccountManagerWrapper() {
        return mAccountManagerWrapper;
    }

    /**
     * The app's own OAuth clients, installed at start by AuthInitializer.
     */
    @Override
    public OauthParamsProvider getOauthParamsProvider() {
        return AuthConfig.getOauthParamsProvider();
    }

    /**
     * Knows whether the app and which activity are in the foreground.
     */
    public AppForegroundTracker getLifecycleHandler() {
        return mLifecycleHandler;
    }

    public Locator getLocator() {
        return mLocator;
    }

    public CommonDataManager getDataManager() {
        return CommonDataManager.from(this);
    }

    public MailboxContext getMailboxContext() {
        return getDataManager().getMailboxContext();
    }
}
