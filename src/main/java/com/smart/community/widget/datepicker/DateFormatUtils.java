/*
 * Converts between epoch milliseconds and date text in one of two fixed patterns. A new
 * SimpleDateFormat in the default time zone is used on every call.
 */
package com.smart.community.widget.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text: "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with showTime.
 */
public class DateFormatUtils {

    private static SimpleDateFormat format(boolean showTime) {
        // A new formatter per call, because SimpleDateFormat holds parse state and is not meant to
        // be shared across threads.
        return new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA);
    }

    public static String long2Str(long timestamp, boolean showTime) {
        return format(showTime).format(new Date(timestamp));
    }

    /** The time of the text, or 0 when it does not parse. */
    public static long str2Long(String dateStr, boolean showTime) {
        try {
            // A date-only pattern parses to midnight of that day, so long2Str(str2Long(s, false),
            // false) gives s back.
            return format(showTime).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
