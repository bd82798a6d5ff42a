/*
 * Reads display and data-usage settings from default shared preferences, with keys taken from
 * string resources.
 */
package com.dorrinex.android.kidswatch.amap.support.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.util.DefaultPrefs;

public class AppSettings {
    public static int getFontSize(Context context) {
        // Defaults to 115 when unset; the key lookup goes through WatchApplication.getInstance, so
        // it needs the application's onCreate to have run.
        return Integer.valueOf(DefaultPrefs.getDefaultString(context ,
                WatchApplication.getInstance().getString(R.string.settings_font_size), "115"));
    }

    public static int getDataUsageControl(Context context) {
        int dataUsageControl = 1;
        try {
            // Falls back to 1 when the stored value is not a String and getString throws
            // ClassCastException.
            dataUsageControl = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.settings_data_usage_control), "1"));
        } catch (ClassCastException e) {
        }
        return dataUsageControl;
    }
}
