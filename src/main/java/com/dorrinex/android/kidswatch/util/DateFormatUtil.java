/*
 * Formats epoch milliseconds with a given SimpleDateFormat pattern under Locale.CHINA, creating a
 * new formatter on each call.
 */
package com.dorrinex.android.kidswatch.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
@SuppressLint("SimpleDateFormat")
public class DateFormatUtil {
    public static String formatTime(long time, String format) {
        // Times of zero or below, and null or empty patterns, give "" instead of a formatted date.
        // A malformed pattern still throws from SimpleDateFormat.
        if (time < 1 || format == null || "".equals(format))
            return "";
        String strTime = "";
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format,
                Locale.CHINA);
        strTime = sdf.format(date);
        return strTime;
    }
}
