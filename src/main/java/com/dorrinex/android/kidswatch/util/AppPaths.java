package com.dorrinex.android.kidswatch.util;

import android.os.Environment;

/**
 * Fixed storage paths of the app.
 */
public class AppPaths {

    /**
     * The app's files folder on external storage, where getExternalFilesDir would point.
     */
    public static final String defaultFilesDir = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.dorrinex.android.kidswatch/files";
}
