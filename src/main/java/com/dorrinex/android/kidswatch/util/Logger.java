package com.dorrinex.android.kidswatch.util;

import android.util.Log;

/**
 * Customized logger.</br>
 * This logger abstracts android.util.Log.</br>
 * A tag is the short project prefix followed by the simple name of the logged
 * class. The class-name part is cut so that the whole tag is no longer than
 * 23 characters.
 *
 * @see Log
 */
public class Logger {
    private static final String prefix = "flynews";

    private static final int prefixLength = prefix.length();

    /**
     * Format the tag string. Concat the project prefix with the simple class
     * name of current logging class.
     *
     * @param className (simple)name of the class will be logged.
     */
    public static String buildTag(String className) {
        int classNameLength = className.length();

        // The name of tag can't be longer than 23 chars.
        return classNameLength > (23 - prefixLength) ? prefix + className.substring(0, 23 - prefixLength - 1) : prefix
                + className;
    }

    /**
     * Format the tag string. Concat the project prefix with the simple class
     * name of current logging class.
     *
     * @param clazz the class will be logged.
     */
    public static String buildTagFor(Class clazz) {
        return buildTag(clazz.getSimpleName());
    }

    /**
     * Wrap method for Log.d().
     */
    public static void debug(String tag, String msg) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }
}
