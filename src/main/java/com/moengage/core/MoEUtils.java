/*
 * Small static helpers for string checks and the current time.
 */
package com.moengage.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MoEUtils {

    /**
     * @return true for null or a string of white space only.
     */
    public static boolean isEmptyString(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * @return the current time in UTC, as ISO-8601 with milliseconds.
     */
    public static String currentISOTime() {
        // A new format is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps ASCII digits whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static long currentSeconds() {
        // Integer division truncates: 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }
}
