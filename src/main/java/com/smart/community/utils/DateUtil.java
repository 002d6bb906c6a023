/*
 * Converts between epoch-millisecond strings, formatted dates and date checks. Each method expects
 * a different input format: stampToDate and getCurrentDate produce "yyyy-MM-dd HH:mm", isExpire
 * parses "yyyy-MM-dd HH:mm:ss", and isToday and isYesterday parse "yyyy-MM-dd" through a
 * per-thread formatter. Parse failures are printed and turned into false.
 */
package com.smart.community.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance from getDateFormat
     * instead of sharing one.
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();


    public static String stampToDate(String timeStamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The string must be a decimal millisecond count; non-numeric text throws
        // NumberFormatException. "0" formats as the epoch in the device's default time zone.
        long lt = Long.valueOf(timeStamp);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }

    public static boolean isExpire(String dateStr) {

        boolean recu = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = simpleDateFormat.parse(dateStr);
            // A positive difference means the moment has already passed. An exact match counts as
            // not expired.
            long t = System.currentTimeMillis() - date.getTime();
            if (t > 0) {
                recu = true;
            }
        } catch (ParseException e) {
            recu = false;
            e.printStackTrace();
        }
        return recu;
    }

    /**
     * Despite the parameter name, the argument is parsed as "yyyy-MM-dd" text, not as a number.
     * Unparseable text returns false.
     */
    public static boolean isToday(String millis) {

        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));

        Calendar cal = Calendar.getInstance();
        Date date;
        try {
            date = getDateFormat().parse(millis);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        cal.setTime(date);
        // Two dates are the same day when both the year and the day-of-year match.
        boolean isToday = cal.get(Calendar.YEAR) == (now.get(Calendar.YEAR))
                && (cal.get(Calendar.DAY_OF_YEAR) - now
                .get(Calendar.DAY_OF_YEAR)) == 0;

        return isToday;
    }

    public static SimpleDateFormat getDateFormat() {
        if (null == DateLocal.get()) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }

    public static boolean isYesterday(String millis) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));

        Calendar cal = Calendar.getInstance();
        Date date;
        try {
            date = getDateFormat().parse(millis);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        cal.setTime(date);
        // Matches only when the year is the same and the parsed day-of-year is exactly one less
        // than today's.
        boolean isYesterday = cal.get(Calendar.YEAR) == (now.get(Calendar.YEAR))
                && (cal.get(Calendar.DAY_OF_YEAR) - now
                .get(Calendar.DAY_OF_YEAR)) == -1;

        return isYesterday;
    }
}
