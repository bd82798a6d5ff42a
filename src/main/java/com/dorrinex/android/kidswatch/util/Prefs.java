/*
 * Reads and writes login state in two private SharedPreferences files. "log_status" holds the user
 * token and its expiry, the hashed password, the gesture pattern, the gesture-verify flag and the
 * uid. "others" holds the device token and the mobile phone. The overloads without a file name
 * target "log_status", and every write goes through commit, so it completes before the call
 * returns. The uid is the login marker: saveUid stores it, logout removes it, and a missing key
 * reads as -1.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Prefs {

    static void save(Context context, String key, String val) {
        // Shorthand overloads: each forwards to the same-typed overload with the "log_status"
        // file.
        save("log_status", context, key, val);
    }

    static void save(Context context, String key, boolean val) {
        save("log_status", context, key, val);
    }

    static void save(Context context, String key, int val) {
        save("log_status", context, key, val);
    }

    static void save(Context context, String key, long val) {
        save("log_status", context, key, val);
    }

    static void save(Context context, String key, float val) {
        save("log_status", context, key, val);
    }

    static void save(String pref, Context context, String key, String val) {
        try {
            // A null key skips the write entirely, and a null value removes the key instead of
            // storing it.
            if (key != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
                if (val != null)
                    editor.putString(key, val);
                else
                    editor.remove(key);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void save(String pref, Context context, String key, int val) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            // Unlike the string overload, a null key still commits an empty edit.
            if (key != null)
                editor.putInt(key, val);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void save(String pref, Context context, String key, boolean val) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            if (key != null)
                editor.putBoolean(key, val);

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void save(String pref, Context context, String key, long val) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            if (key != null)
                editor.putLong(key, val);

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void save(String pref, Context context, String key, float val) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            if (key != null)
                edit.putFloat(key, val);

            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String getLogStatusString(Context context, String key) {
        return getStringPref("log_status", context, key);
    }

    static String getStringPref(String sharedPref, Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        if (pref != null) {
            // Returns null when the key is absent; the empty string only covers a null preferences
            // object.
            return pref.getString(key, null);
        }
        return "";
    }

    static long getLogStatusLong(Context context, String key) {
        return getLongPref("log_status", context, key);
    }

    static long getLongPref(String sharedPref, Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        if (pref != null) {
            // A missing key reads as -1, the value isLoggedIn treats as logged out.
            return pref.getLong(key, -1);
        }
        return 0;
    }

    static boolean getLogStatusBoolean(Context context, String key, boolean defaultVal) {
        return getBooleanPref("log_status", context, key, defaultVal);
    }

    static boolean getBooleanPref(String sharedPref, Context context, String key, boolean defaultVal) {
        // The initial true only survives if getSharedPreferences returned null.
        boolean val = true;
        SharedPreferences pref = context.getSharedPreferences(sharedPref, Context.MODE_PRIVATE);
        if (pref != null) {
            // defaultVal is returned when the key is absent.
            val = pref.getBoolean(key, defaultVal);
        }
        return val;
    }


    public static void removeLogStatus(Context c, String key) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences("log_status", Context.MODE_PRIVATE).edit();
            if (key != null)
                editor.remove(key);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void clearPrefs(String pref, Context c) {
        try {
            SharedPreferences.Editor editor = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            // Wipes every key in the named file; other files are untouched.
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearLogStatus(Context c) {
        // Only "log_status" is cleared, so the device token and phone in "others" survive.
        clearPrefs("log_status", c);
    }

    public static String getDeviceToken(Context c) {
        // The device token is read from "others"; no method in this class writes it.
        return getStringPref("others", c, "device_token");
    }

    public static void saveUserToken(Context c, String userToken, long expireTime) {
        if (!TextUtils.isEmpty(userToken)) {
            save(c, "user_token", userToken);
        }
        // -1 means no expiry was supplied, so any earlier stored expiry is kept.
        if (expireTime != -1L) {
            save(c, "user_token_expire_time", expireTime);
        }
    }

    public static String getUserToken(Context c) {
        return getLogStatusString(c, "user_token");
    }

    public static String getUserPassword(Context c) {
        return getLogStatusString(c, "user_password");
    }

    public static void saveUserPassword(Context c, String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            // Only the MD5 hex digest is stored, so getUserPassword returns that digest rather
            // than the entered text.
            save(c, "user_password", Md5Util.md5(pwd));
        }
    }


    public static void saveMobilePhone(Context c, String mobilephone) {
        if (!TextUtils.isEmpty(mobilephone)) {
            // The phone goes to "others", so clearLogStatus does not erase it.
            save("others", c, "mobile_phone", mobilephone);
        }
    }

    public static String getMobilePhone(Context c) {
        return getStringPref("others", c, "mobile_phone");
    }

    public static void saveGesturePassword(Context c, String gesturePwd) {
        if (!TextUtils.isEmpty(gesturePwd)) {
            // The gesture pattern is stored exactly as given, unlike the hashed password.
            save(c, "gesture_pwd", gesturePwd);
        }
    }

    public static String getGesturePassword(Context c) {
        return getLogStatusString(c, "gesture_pwd");
    }

    public static void saveGestureVerify(Context c, boolean gestureVerify) {
        // Stored unconditionally; isGestureVerified reads false until this is first saved.
        save(c, "gesture_verify", gestureVerify);
    }

    public static boolean isGestureVerified(Context c) {
        return getLogStatusBoolean(c, "gesture_verify", false);
    }

    public static void saveUid(Context c, long uid) {
        // -1 is skipped because it is the logged-out marker.
        if (uid != -1L) {
            save(c, "uid", uid);
        }
    }

    public static long getUid(Context c) {
        return getLogStatusLong(c, "uid");
    }

    public static void logout(Context c) {
        // Removing uid makes getUid read -1, so isLoggedIn turns false; the token and other
        // entries stay.
        removeLogStatus(c, "uid");
    }

    public static boolean isLoggedIn(Context c) {
        long uid = getUid(c);
        return uid != -1;
    }
}
