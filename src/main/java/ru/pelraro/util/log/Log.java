/*
 * Per-tag logging front end. Each instance stores only a tag and forwards every call to one static
 * CascadeLogHandler shared by all instances; that handler also receives the handler list, the
 * filtering strategy and commits. Tags come from a LogConfig annotation, optionally prefixed with
 * its category and, for object-based loggers, suffixed with the object's identity hash.
 */
package ru.pelraro.util.log;

import android.text.TextUtils;

import java.util.List;

public class Log {
    private final String mTag;
    private static final CascadeLogHandler FIRST_LEVEL_HANDLER = new CascadeLogHandler();

    static final String DBG_TAG_DEFAULT = "MailApplication";

    private Log(String logTag) {
        mTag = logTag;
    }

    public void v(String message) {
        FIRST_LEVEL_HANDLER.v(mTag, message);
    }

    public void v(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.v(mTag, message, e);
    }

    public void i(String message) {
        FIRST_LEVEL_HANDLER.i(mTag, message);
    }

    public void i(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.i(mTag, message, e);
    }

    public void d(String message) {
        FIRST_LEVEL_HANDLER.d(mTag, message);
    }

    public void d(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.d(mTag, message, e);
    }

    public void w(String message) {
        FIRST_LEVEL_HANDLER.w(mTag, message);
    }

    public void w(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.w(mTag, message, e);
    }

    public void e(String message) {
        FIRST_LEVEL_HANDLER.e(mTag, message);
    }

    public void e(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.e(mTag, message, e);
    }


    public static void commit() {
        FIRST_LEVEL_HANDLER.commit();
    }

    public static Thread.UncaughtExceptionHandler createUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        return new MailExceptionHandler(defaultHandler);
    }

    public static void setHandlers(List<LogHandler> handlers) {
        FIRST_LEVEL_HANDLER.setHandlers(handlers);
    }

    public static void setFilteringEnabled(boolean enabled) {
        if (enabled) {
            FIRST_LEVEL_HANDLER.setFilterStrategy(FilteringStrategies.getFilterSensitiveDataStrategy());
        } else {
            FIRST_LEVEL_HANDLER.setFilterStrategy(FilteringStrategies.getNonModifyingFilteringStrategy());
        }
    }

    /**
     * Goes to whichever strategy is active at the time, so filtering must be enabled first.
     * Constraints added while filtering is disabled reach the non-modifying strategy and are
     * dropped.
     */
    public static void addConstraint(FilteringStrategy.Constraint constraint) {
        FIRST_LEVEL_HANDLER.getFilteringStrategy().addConstraint(constraint);
    }

    public static Log getLog(Class<?> clazz) {
        // Reads the annotation on this class only, not on its superclasses, and adds no identity
        // suffix. Without the annotation the tag is DBG_TAG_DEFAULT.
        LogConfig clazzConfig = clazz.getAnnotation(LogConfig.class);
        return new Log(getTagString(
                clazzConfig == null ? DBG_TAG_DEFAULT : clazzConfig.logTag(),
                clazzConfig == null ? "" : clazzConfig.logCategory(),
                null));
    }

    /** Create log from object */
    public static Log getLog(Object object) {
        LogConfig objectConfig = findLogData(object);
        // The identity hash suffix lets logs from different instances of the same class be told
        // apart.
        return new Log(getTagString(
                objectConfig == null ? DBG_TAG_DEFAULT : objectConfig.logTag(),
                objectConfig == null ? "" : objectConfig.logCategory(),
                String.valueOf(System.identityHashCode(object))));
    }

    private static LogConfig findLogData(Object object) {
        LogConfig logData = null;
        // object must be non-null. The walk checks the class and then each superclass, stopping
        // before Object, so the nearest annotated class wins.
        Class<?> clazz = object.getClass();
        while (clazz != null && clazz != Object.class) {
            logData = clazz.getAnnotation(LogConfig.class);
            if (logData != null) {
                break;
            }
            clazz = clazz.getSuperclass();
        }
        return logData;
    }

    private static String getTagString(String logTag, String category, String hashCode) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(category)) {
            result.append("[").append(category).append("] ");
        }
        // Example: category "Net", tag "A" and hash "123" give "[Net] A@123". An empty or null
        // category or hash is left out.
        result.append(logTag);
        if (!TextUtils.isEmpty(hashCode)) {
            result.append("@").append(hashCode);
        }
        return result.toString();
    }
}
