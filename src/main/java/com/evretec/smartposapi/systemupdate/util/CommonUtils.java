package com.evretec.smartposapi.systemupdate.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Small helpers of the update code: versions, dates, empty strings. */
public class CommonUtils {

    /** Compares two versions ("1.4.2", "201707140000") part by number: below 0, 0 or above 0. */
    public static int cmpVersion(String v1, String v2) {
        String[] a = v1.split("\\D+");
        String[] b = v2.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** The current time in the given pattern. */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
