/*
 * Wraps android.util.Log and builds tags that start with "watchapp_" and fit Android's
 * 23-character tag limit. tagFor turns a class's simple name into such a tag.
 */
package com.dorrinex.android.kidswatch.util;

import android.util.Log;

/**
 * 一个封装了标签前缀的的Log
 * 注意到Tag的长度不能超过23个字符，这里为了控制过长的Tag
 */

public class AppLog {
    private static final int prefixLength = "watchapp_".length();
    private static boolean enabled = true;

    /**
     * Prints only when Log.isLoggable allows DEBUG for this tag, and Android's default tag level
     * is INFO, so these lines stay silent unless that level is lowered.
     */
    public static void debug(String className, String message) {
        if (Log.isLoggable(className, Log.DEBUG)) {
            Log.d(className, message);
        }
    }

    public static void error(String className, String message) {
        Log.e(className, message);
    }


    public static String tagFor(Class clazz) {
        return AppLog.prefixedTag(clazz.getSimpleName());

    }

    /**
     * Names of up to 14 characters are kept whole, giving at most 23. Longer names keep only their
     * first 13, giving 22. For example, "ManifestMeta" (12) gives "watchapp_ManifestMeta".
     */
    public static String prefixedTag(String className) {
        if (className.length() > (23 - prefixLength)) {
            className = "watchapp_" + className.substring(0, (23 - prefixLength - 1));
        } else {
            className = "watchapp_" + className;
        }
        return className;
    }
}
