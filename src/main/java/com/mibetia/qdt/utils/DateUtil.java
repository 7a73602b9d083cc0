package com.mibetia.qdt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类：毫秒时间戳与显示文字互转
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * "yyyy-MM-dd HH:mm"
     */
    public static String getDateMinute(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDateMMSS(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * Relative time for message lists: 刚刚, N分钟前, N小时前 within a day, otherwise
     * "yyyy-MM-dd HH:mm". A time in the future also gets the full date.
     */
    public static String getCustomStr(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < 0 || diff >= DAY) {
            return getDateMinute(millis);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        return diff / HOUR + "小时前";
    }

    /**
     * Epoch millis of a "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" string, or of a
     * string of digits taken as millis; 0 for null, "" or anything else.
     */
    public static long getMillisFromDate(String date) {
        if (date == null) {
            return 0;
        }
        date = date.trim();
        if (date.isEmpty()) {
            return 0;
        }
        if (date.matches("\\d+")) {
            try {
                return Long.parseLong(date);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        Date parsed = parse(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd");
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * The text read by the first pattern that takes all of it strictly, or null when none does.
     */
    public static Date parse(String text, String... patterns) {
        for (String pattern : patterns) {
            try {
                // SimpleDateFormat is not thread-safe, so each parse gets its own.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
