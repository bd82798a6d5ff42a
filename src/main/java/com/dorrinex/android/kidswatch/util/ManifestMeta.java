/*
 * Reads a string value from the app's manifest meta-data through PackageManager with
 * GET_META_DATA. It returns null when the package lookup fails or Bundle.getString finds no String
 * under the key; non-string values such as numbers also come back as null.
 */
package com.dorrinex.android.kidswatch.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 这个工具类用于获取在Manifest.xml中配置的元数据
 *
 */
public class ManifestMeta {
        private static String TAG = AppLog.tagFor(ManifestMeta.class);

    /**
     * String meta-data from Manifest.xml
     *
     * @param keyName Should not be a reference
     */
    public static String readMetaString(Application app, String keyName) {
        String strValue = null;
        try {
            ApplicationInfo properties = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            strValue = properties.metaData.getString(keyName);
            // Goes through AppLog.debug, so it is printed only when DEBUG is loggable for TAG.
            AppLog.debug(TAG, "application meta string" + strValue);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppLog.error(TAG, "package meta name not found");
        }
        return strValue;
    }
}
