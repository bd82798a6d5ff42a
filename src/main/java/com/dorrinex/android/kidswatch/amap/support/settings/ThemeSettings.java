/*
 * Reads the night-mode flag from default preferences, under a key from a string resource, and
 * picks title and title-bar color resources based on it.
 */
package com.dorrinex.android.kidswatch.amap.support.settings;

import android.content.Context;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.util.DefaultPrefs;

public class ThemeSettings {
    public static boolean isNightMode(Context context) {
        // Night mode is off when the preference has never been set.
        return DefaultPrefs.getDefaultBoolean(context, context.getString(R.string.settings_night_mode_night), false);
    }

    public static int getTitleColor(Context context) {
        return isNightMode(context) ? R.color.main_title_color : R.color.main_title_color;
    }

    public static int getTitleBarColor(Context context) {
        return isNightMode(context) ? R.color.main_title_color : R.color.main_title_color;
    }
}
