/*
 * Holds the MIME type string that identifies an Android APK package.
 */
package com.dorrinex.android.kidswatch.util;

/**
 * 常用MimeType定义
 */
public class MimeTypes {
    public static String apkMimeType = "application/vnd.android.package-archive";
}
