/*
 * Holds four pixel sizes for image display and stretches bitmaps to an exact size. The sizes are
 * read from dimension resources through WatchApplication.getAppContext() when the class first
 * loads, so that context must exist by then. getDimension returns a float of pixels, which the int
 * cast truncates.
 */
package com.dorrinex.android.kidswatch.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dorrinex.android.kidswatch.amap.support.WatchApplication;

/**
 * 图像缩放助手
 */
public class ImageScaler {
    public final static int maxWidth = (int) WatchApplication.getAppContext().getResources().getDimension(com.dorrinex.android.kidswatch.R.dimen.consult_image_max_width);
    public final static int maxHeight = (int) WatchApplication.getAppContext().getResources().getDimension(com.dorrinex.android.kidswatch.R.dimen.consult_image_max_height);
    public final static int smallWidth = (int) WatchApplication.getAppContext().getResources().getDimension(com.dorrinex.android.kidswatch.R.dimen.consult_image_small_width);
    public final static int smallHeight = (int) WatchApplication.getAppContext().getResources().getDimension(com.dorrinex.android.kidswatch.R.dimen.consult_image_small_height);

    /**
     * @param original 不可为 null
     */
    public static Bitmap scaleBitmap(Bitmap original, int width, int height,
            boolean recycleOriginal) {
        // Returns the same object when the size already matches, so callers can't assume they got
        // a copy.
        if (original.getWidth() == width && original.getHeight() == height) {
            return original;
        }
        Bitmap thumb;
        int w = original.getWidth();
        int h = original.getHeight();
        Matrix mt = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 500×375 to 300×300 uses
        // 0.6 across and 0.8 down. The original is recycled only when asked to and when a
        // different bitmap came back.
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        mt.postScale(scaleWidth, scaleHeight);
        thumb = Bitmap.createBitmap(original, 0, 0, w, h, mt, true);
        if (recycleOriginal && thumb != original) {
            original.recycle();
            original = null;
        }
        return thumb;
    }
}
