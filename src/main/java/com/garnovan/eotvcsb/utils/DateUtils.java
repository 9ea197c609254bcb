package com.garnovan.eotvcsb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date text for date cards. */
public class DateUtils {

    /**
     * Formats a time (Date, or epoch millis as Number / numeric String) with datePattern, then, if
     * timePattern is given, a space and the time with timePattern ("MM月dd日" + "HH:mm" gives
     * "05月01日 18:30"). Null or unreadable time gives "".
     */
    public static String format(Object time, String datePattern, String timePattern) {
        Date date = toDate(time);
        if (date == null) {
            return "";
        }
        String text = new SimpleDateFormat(datePattern, Locale.CHINA).format(date);
        if (timePattern != null && timePattern.length() > 0) {
            text = text + " " + new SimpleDateFormat(timePattern, Locale.CHINA).format(date);
        }
        return text;
    }

    private static Date toDate(Object time) {
        if (time instanceof Date) {
            return (Date) time;
        }
        if (time instanceof Number) {
            return new Date(((Number) time).longValue());
        }
        if (time instanceof String) {
            try {
                return new Date(Long.parseLong(((String) time).trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
