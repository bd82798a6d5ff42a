/*
 * Keeps app-wide boolean and string settings in the private SharedPreferences file named by
 * prefsName, and opens it again on every call. The setters use commit, which blocks the calling
 * thread until the value is written. The getters return defValue when the key is absent.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;

/**
 * 用于全局配置文件的存储
 * mConfig.xml
 */
public class ConfigStore {
    private static String prefsName = "mConfig";

    public static void setBoolean(Context context, String key, boolean b) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, b).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
