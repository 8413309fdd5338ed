/*
 * Holds one log record: level, tag, message, throwable text and throwable, plus a timestamp and
 * the emitting thread's name. Each instance is tied to a PooledScheduler.Schedulable and filled
 * through chained setters. clean() wipes the fields so the instance can be refilled, and
 * schedule() stamps the current time and thread before handing the event on. toString() formats
 * the record once and caches the text, and getSizeInBytes measures that cached text.
 */
package ru.pelraro.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

public class Event {
    /**
     * Updated in place by schedule() rather than replaced, so the time printed is when the event
     * was scheduled.
     */
    private final Date mDate = new Date();
    private final PooledScheduler.Schedulable mSchedulable;
    private String mThreadName;

    private Level mLevel;
    private String mEventTag;
    private String mMessage;
    private String mThrowableMessage;
    private Throwable mThrowable;

    /**
     * Cache for toString(). Only clean() clears it, so setters called after the first formatting
     * do not change the text.
     */
    private String mStringRepresentation;

    Event(PooledScheduler.Schedulable schedulable) {
        mSchedulable = schedulable;
        mThreadName = Thread.currentThread().getName();
    }

    void schedule() {
        mDate.setTime(System.currentTimeMillis());
        mThreadName = Thread.currentThread().getName();
        mSchedulable.schedule();
    }

    Event clean() {
        mLevel = null;
        mEventTag = null;
        mStringRepresentation = null;
        mMessage = null;
        mThrowable = null;
        mThrowableMessage = null;

        return this;
    }

    Event setLevel(Level level) {
        mLevel = level;
        return this;
    }

    Event setTag(String tag) {
        mEventTag = tag;
        return this;
    }

    Event setMessage(String message) {
        mMessage = message;
        return this;
    }

    Event setThrowableMessage(String throwableMessage) {
        mThrowableMessage = throwableMessage;
        return this;
    }

    Event setThrowable(Throwable throwable) {
        mThrowable = throwable;
        return this;
    }

    @Override
    public synchronized String toString() {
        if (mStringRepresentation != null) {
            return mStringRepresentation;
        }

        final StringBuilder eventString = new StringBuilder();

        // The pid and tid come from the thread that calls toString, while mThreadName is the
        // emitter's name captured at construction or in schedule().
        eventString.append(ISO8601DateParser.toString(mDate)).append(" ").append(android.os.Process.myPid())
                .append("-").append(android.os.Process.myTid()).append(" ");
        // mLevel is dereferenced directly, so it must be set before formatting; the other parts
        // are skipped when null. With tag "A", thread "main" and message "hi", the tail reads
        // "<level>/A: [tid:main] hi ".
        appendIfExist(mLevel.toString(), "/", eventString);
        appendIfExist(mEventTag, ": ", eventString);
        eventString.append("[tid:").append(mThreadName).append("] ");
        appendIfExist(mMessage, " ", eventString);
        appendIfExist(mThrowableMessage, " ", eventString);
        if (mThrowable != null) {
            appendIfExist(throwableToString(mThrowable), " ", eventString);
        }

        mStringRepresentation = eventString.toString();
        return mStringRepresentation;
    }

    private StringBuilder appendIfExist(String text, String delimiter, StringBuilder stringBuilder) {
        if (text != null) {
            stringBuilder.append(text).append(delimiter);
        }
        return stringBuilder;
    }

    public long getSizeInBytes() {
        final String utfCharsetName = "UTF-8";
        long length = 0;

        try {
            Charset charset = Charset.forName(utfCharsetName);
            // Counts the UTF-8 bytes of the cached text. If the charset lookup throws, 0 is
            // returned.
            length = toString().getBytes(charset).length;
        } catch (UnsupportedCharsetException e) {
        }

        return length;
    }

    private static String throwableToString(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        // Captures the full stack trace, including causes, as text.
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public Level getLevel() {
        return mLevel;
    }

    public String getTag() {
        return mEventTag;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getEmitterThreadName() {
        return mThreadName;
    }

    public String getThrowableMessage() {
        return mThrowableMessage;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
