/*
 * Builds the path of the image directory under the app's external files directory. The trailing
 * separator lets callers append a file name directly: a base of A gives A/imgs/. The directory is
 * not created here.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class PathUtil {
    /**
     * 图片目录路径，以分隔符结尾；无外部存储目录时返回空字符串
     */
    public static final String getImageDir(Context context) {
        String path = ExternalStorage.getExternalFilesDirectory(context);
        if (TextUtils.isEmpty(path)) {
            return "";
        } else {
            return path + File.separator + "imgs" + File.separator;
        }
    }
}
