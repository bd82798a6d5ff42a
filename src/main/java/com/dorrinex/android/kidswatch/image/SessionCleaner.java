/*
 * Ends a session by wiping every entry in the log_status preferences file through Prefs.
 */
package com.dorrinex.android.kidswatch.image;

import android.content.Context;

import com.dorrinex.android.kidswatch.util.Prefs;

public class SessionCleaner {
    public static void clearSession(Context c) {
        clearPreferences(c);

    }

    public static void clearPreferences(Context c) {
        Prefs.clearLogStatus(c);
    }
}
