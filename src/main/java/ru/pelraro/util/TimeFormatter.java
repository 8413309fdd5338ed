package ru.pelraro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display as "weekday, date, time", for example "Fri, 14 Jul 2017, 05:40".
 */
public class TimeFormatter {

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("EEE, d MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
