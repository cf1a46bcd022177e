/*
 * Formats a millisecond timestamp with a caller-given SimpleDateFormat pattern in the China
 * locale.
 */
package com.android.fanrui.charschool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒时间戳转为指定格式的时间
     */
    public static String getDateToString(long milSecond, String pattern) {
        // A new formatter is built on every call, so each call can use a different pattern.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(milSecond));
    }
}
