/*
 * Holds shared string keys, action names and request codes, and writes single values to
 * SharedPreferences files. The five short save overloads forward to the matching named overloads
 * with a file called default_settings; Java picks the overload by the value's static type, so
 * save(cxt, k, 5) stores an int and save(cxt, k, 5L) a long. Each write opens the file in private
 * mode, edits one key and commits synchronously; any exception is printed and swallowed, so
 * callers never learn of a failure.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * These names are public and non-final, so other code can read and reassign them.
     */
    public static String loginStateKey = "key_login_state";

    public static String phoneNumberKey = "phone_number";
    public static String dynamicCodeKey = "dynamic_code";
    public static String actionKey = "action";
    public static String deviceTrustKey = "is_device_trust";

    public static String actionLogin = "action_login";
    public static String actionLoginBySmsPwd = "action_login_by_smspwd";
    public static String actionRegister = "action_register";
    public static String actionFindPwd = "action_find_pwd";
    public static String actionSetPassword = "action_set_password";
    public static String actionStartApp = "action_start_app";
    public static String actionFinish = "action_finish";
    public static String actionRequestUserAcquire = "action_request_user_acquire";
    public static String actionRequestTrustDevice = "action_request_trust_device";

    public static String smsContentKey = "sms_content";
    public static String upStreamSmsPhoneNumberKey = "up_stream_sms_phone_number";

    public static String personIdKey = "person_id";
    public static String mainUiActionKey = "main_ui_action";
    public static String hideWechatKey = "hide_wechat";
    public static String hideGlanceKey = "hide_glance";
    public static String questionKey = "question";

    public static String actionPersonListUpdate = "action_person_list_update";

    public static String deviceRegisterKey = "device_register";

    public static String codeKey = "code";

    public static int requestCodeFirst = 10;
    public static int requestCodeSecond = 11;

    public static String messageKey= "message";
    public static String chooseAnswerKey = "choose_answer";

    public static String registerResultAction = "com.dorrinex.pd.action.register_result";

    public static void save(Context cxt, String key, String value) {
        // All short forms write to one file named default_settings, which is not the store
        // returned by PreferenceManager.getDefaultSharedPreferences.
        save("default_settings", cxt, key, value);
    }

    public static void save(Context cxt, String key, boolean value) {
        save("default_settings", cxt, key, value);
    }

    public static void save(Context cxt, String key, int value) {
        save("default_settings", cxt, key, value);
    }

    public static void save(Context cxt, String key, long value) {
        save("default_settings", cxt, key, value);
    }

    public static void save(Context cxt, String key, float value) {
        save("default_settings", cxt, key, value);
    }

    public static void save(String name, Context cxt, String key, String value) {
        try {
            // A null key skips the whole write, including the commit.
            if (key != null) {
                SharedPreferences pref = cxt.getSharedPreferences(name,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // A null value deletes the key instead of storing null, so a later getString
                // returns the caller's default.
                if (value != null) {
                    editor.putString(key, value);
                } else {
                    editor.remove(key);
                }
                // commit blocks until the value is written; its boolean result is ignored.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(String name, Context cxt, String key, int value) {
        try {
            SharedPreferences pref = cxt.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Unlike the String overload, a null key still opens the file and commits an empty
            // edit.
            if (key != null) {
                editor.putInt(key, value);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the int overload: a null key commits nothing new, and errors are only printed.
     */
    public static void save(String name, Context cxt, String key, boolean value) {
        try {
            SharedPreferences pref = cxt.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if (key != null) {
                editor.putBoolean(key, value);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(String name, Context cxt, String key, long value) {
        try {
            SharedPreferences pref = cxt.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if (key != null) {
                editor.putLong(key, value);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as a float, so reading this key later with getInt or getLong throws
     * ClassCastException.
     */
    public static void save(String name, Context cxt, String key, float value) {
        try {
            SharedPreferences pref = cxt.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if (key != null) {
                editor.putFloat(key, value);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
