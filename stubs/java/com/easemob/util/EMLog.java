package com.easemob.util;

import android.util.Log;

/**
 * Stand-in for the EaseMob SDK's EMLog: the SDK's debug log, written to the platform's log.
 */
public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
