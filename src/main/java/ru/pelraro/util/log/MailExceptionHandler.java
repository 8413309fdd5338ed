package ru.pelraro.util.log;

/**
 * Logs an uncaught exception and flushes the log before the previous handler ends the process.
 */
@LogConfig(logCategory = "APP", logTag = "MailExceptionHandler", logLevel = Level.E)
class MailExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    MailExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        mDefaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.getLog(MailExceptionHandler.class).e("Uncaught exception in thread " + thread.getName(), throwable);
        Log.commit();
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
