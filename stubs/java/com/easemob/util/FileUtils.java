package com.easemob.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the EaseMob SDK's FileUtils: the MIME type of a file, from its extension, to open
 * it with a view intent (any type when it is not known).
 */
public class FileUtils {

    public static String getMIMEType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }
}
