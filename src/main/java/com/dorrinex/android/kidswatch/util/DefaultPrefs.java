/*
 * Static helpers that read strings, booleans and floats from, and store floats into, the app's
 * default shared preferences, fetching that store anew on each call.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DefaultPrefs {
    static String tag = Logger.buildTagFor(DefaultPrefs.class);
   
    public static String getDefaultString(Context context, String key, String defValue){
        // Using the application context yields the same default store no matter which Activity or
        // Service is passed.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getString(key, defValue);
    }

    public static boolean getDefaultBoolean(Context context, String key, boolean defValue){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static void putDefaultFloat(Context context, String key, float value ){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // commit writes synchronously on the calling thread; its success result is dropped.
        sharedPreferences.edit().putFloat(key, value).commit();
    }

    public static float getDefaultFloat(Context context, String key, float defValue){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getFloat(key, defValue);
    }
}
