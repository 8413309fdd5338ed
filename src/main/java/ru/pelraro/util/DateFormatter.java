package ru.pelraro.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Dates of messages as the screens show them.
 */
public class DateFormatter {

    private static final DateFormatter INSTANCE = new DateFormatter();

    public static DateFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * Short: the time for today, else the date.
     */
    public String format(long millis, Context context) {
        return DateUtils.isToday(millis) ? DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME)
                : DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Full: date, year and time.
     */
    public String formatDate(long millis, Context context) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_TIME);
    }
}
