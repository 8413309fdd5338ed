/*
 * Builds the two LogHandler outputs on a shared base that drops events below a minimum level
 * before write. The adb handler prints at once and has nothing to commit. The file handler buffers
 * through java.util.logging and flushes on commit.
 */
package ru.pelraro.util.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Factories for the log outputs: adb (logcat) and a rotating set of files.
 */
public class LogHandlers {

    public static LogHandler newAdbLogHandler(Level minLevel) {
        return new LevelLogHandler(minLevel) {
            @Override
            void write(Event event) {
                String message = event.getMessage();
                if (event.getThrowable() != null) {
                    // The stack trace goes on the lines after the message, so logcat shows both
                    // under one tag and priority.
                    message = message + '\n' + android.util.Log.getStackTraceString(event.getThrowable());
                }
                // String.valueOf turns a null message into the text null.
                android.util.Log.println(event.getLevel().getPriority(), event.getTag(), String.valueOf(message));
            }

            @Override
            public void commit() {
            }
        };
    }

    /**
     * Writes each event's line into path; when a file passes maxBytes it is rotated, keeping
     * fileCount files (path.0 is the newest).
     */
    public static LogHandler newFileLogHandler(Level minLevel, String path, int maxBytes, int fileCount)
            throws IOException {
        // append is true, so an existing file is continued rather than truncated.
        final FileHandler fileHandler = new FileHandler(path, maxBytes, fileCount, true);
        fileHandler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                // Replaces the default XML formatting, so each event is written as its own text on
                // one line.
                return record.getMessage() + '\n';
            }
        });
        return new LevelLogHandler(minLevel) {
            @Override
            void write(Event event) {
                // The record level is ALL so the FileHandler never filters it; level filtering is
                // done only by LevelLogHandler.
                fileHandler.publish(new LogRecord(java.util.logging.Level.ALL, event.toString()));
            }

            @Override
            public void commit() {
                fileHandler.flush();
            }
        };
    }

    private abstract static class LevelLogHandler implements LogHandler {
        private final Level mMinLevel;

        LevelLogHandler(Level minLevel) {
            mMinLevel = minLevel;
        }

        @Override
        public void log(Event event) {
            // Compares by enum order: with a minimum of D, the levels D, I, W and E are written
            // and V is dropped.
            if (event.getLevel().isAtLeast(mMinLevel)) {
                write(event);
            }
        }

        abstract void write(Event event);
    }
}
