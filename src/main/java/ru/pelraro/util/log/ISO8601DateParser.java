/*
 * Formats log timestamps as ISO 8601 text with milliseconds and a numeric zone offset such as
 * +0300.
 */
package ru.pelraro.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ISO8601DateParser {
    /**
     * One format per thread, because SimpleDateFormat is not thread-safe; Locale.US keeps the
     * digits ASCII on every device.
     */
    private static final ThreadLocal<SimpleDateFormat> FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
    };

    static String toString(Date date) {
        return FORMAT.get().format(date);
    }
}
