// Stand-in for AndroidUtilCode's TimeUtils: date formatting/parsing and friendly time spans.
package com.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TimeUtils {
    private static final ThreadLocal<Map<String, SimpleDateFormat>> FORMATS = ThreadLocal.withInitial(HashMap::new);

    public static SimpleDateFormat getSafeDateFormat(String pattern) {
        Map<String, SimpleDateFormat> map = FORMATS.get();
        SimpleDateFormat f = map.get(pattern);
        if (f == null) {
            f = new SimpleDateFormat(pattern, Locale.getDefault());
            map.put(pattern, f);
        }
        return f;
    }

    public static String millis2String(long millis) {
        return millis2String(millis, getSafeDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    public static String date2String(Date date, String pattern) {
        return getSafeDateFormat(pattern).format(date);
    }

    public static String date2String(Date date, DateFormat format) {
        return format.format(date);
    }

    public static long string2Millis(String time, DateFormat format) {
        try {
            return format.parse(time).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getFriendlyTimeSpanByNow(long millis) {
        long now = System.currentTimeMillis();
        long span = now - millis;
        // A future time is shown as yyyy-MM-dd HH:mm here, while AndroidUtilCode formats it with
        // %tc.
        if (span < 0) return millis2String(millis, getSafeDateFormat("yyyy-MM-dd HH:mm"));
        if (span < 1000) return "刚刚";
        if (span < 60_000) return span / 1000 + "秒前";
        if (span < 3_600_000) return span / 60_000 + "分钟前";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long dayStart = c.getTimeInMillis();
        String hm = millis2String(millis, getSafeDateFormat("HH:mm"));
        if (millis >= dayStart) return "今天" + hm;
        if (millis >= dayStart - 86_400_000L) return "昨天" + hm;
        return millis2String(millis, getSafeDateFormat("yyyy-MM-dd"));
    }
}
