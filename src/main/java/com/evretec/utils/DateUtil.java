package com.evretec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateUtil {

    /** formats tried, in this order, when a date string is read */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "yyyyMMddHHmmss",
            "yyyyMMdd"
    };

    /**
     * @param pattern SimpleDateFormat pattern, e.g. "yyyyMMdd" or "HHmmss"
     * @return the current date and time in that pattern
     */
    public static String getCurDateStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * @return the current date and time
     */
    public static Date now() {
        return new Date();
    }

    /**
     * Reads a date written as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
     * "yyyyMMddHHmmss" or "yyyyMMdd".
     *
     * @return the date, null when the text is none of these
     */
    public static Date str2Date(String str) {
        if (str == null) {
            return null;
        }
        String text = str.trim();
        for (String pattern : DATE_PATTERNS) {
            if (text.length() != pattern.length()) {
                continue;
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * @return true when date lies within [start, end]; false when any of them is null
     */
    public static boolean between(Date start, Date end, Date date) {
        if (start == null || end == null || date == null) {
            return false;
        }
        return !date.before(start) && !date.after(end);
    }
}
