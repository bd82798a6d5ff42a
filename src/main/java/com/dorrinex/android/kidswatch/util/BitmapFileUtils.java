/*
 * Static helpers that scale a bitmap, either keeping its aspect ratio or to an exact size, and
 * write a bitmap to a JPEG file after creating its folders.
 */
package com.dorrinex.android.kidswatch.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放和保存
 */
public class BitmapFileUtils {

    /**
     * 等比缩放到刚好放进width x height
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio keeps both sides inside the box: 400x300 into 200x200 gives ratios 0.5
        // and 0.667, so 0.5 is used and the result is 200x150.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * 缩放到width x height，不保持宽高比
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 以JPEG格式保存到path，目录不存在时创建
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            // A failed write is printed and swallowed, so the caller gets no sign of it.
            e.printStackTrace();
        }
    }
}
