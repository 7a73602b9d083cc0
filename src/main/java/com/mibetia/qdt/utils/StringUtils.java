/*
 * Static helpers for null-tolerant string checks, file sizes, byte-count formatting and zero
 * padding. The three validators share precompiled patterns and return false for null instead of
 * throwing.
 */
package com.mibetia.qdt.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * An optional sign followed by digits with no length limit, so a string that matches can still
     * overflow int or long when parsed.
     */
    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // 手机号：1 开头的 11 位数字
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isInteger(String str) {
        return str != null && INTEGER.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * 文件大小（字节）；文件不存在时抛出 FileNotFoundException。
     */
    public static long getFileSize(File file) throws Exception {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        return file.length();
    }

    /**
     * Formats a byte count for display: "512B", "1.50KB", "2.25MB", "1.02GB".
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Example: 1536 is not under 1024, so it gives 1.5 and then "1.50KB".
        double value = size / 1024.0;
        if (value < 1024) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            return String.format(Locale.US, "%.2fKB", value);
        }
        value = value / 1024.0;
        if (value < 1024) {
            return String.format(Locale.US, "%.2fMB", value);
        }
        return String.format(Locale.US, "%.2fGB", value / 1024.0);
    }

    /**
     * Pads a one-character date part with a leading zero: "5" becomes "05".
     */
    public static String appendString(String str) {
        // Null, empty and longer strings pass through unchanged.
        if (str != null && str.length() == 1) {
            return "0" + str;
        }
        return str;
    }

    /**
     * Zero-pads value to length digits: (7, 2) gives "07".
     */
    public static String appendStringFromInt(int value, int length) {
        StringBuilder builder = new StringBuilder(String.valueOf(value));
        // Values that already have length characters or more are returned as they are: (123, 2)
        // gives "123".
        while (builder.length() < length) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }
}
