/*
 * Static helpers that shape bitmaps for avatars. cropToSize takes the centred square and scales
 * it. The round helpers mask a bitmap by first drawing a shape and then drawing the bitmap with
 * SRC_IN, which keeps bitmap pixels only where the shape was drawn. toCircleBitmap takes its size
 * from a drawable, and toRoundedCornerBitmap passes straight to toRoundedBitmap.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * 头像图片处理：裁剪、缩放、圆形和圆角
 */
public class BitmapUtil {

    /**
     * 取中间的正方形部分，缩放到size x size
     */
    public static Bitmap cropToSize(Bitmap bitmap, int size) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: 400x300 gives a side of 300 at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /**
     * 等比缩放到宽度为width
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // The float cast is applied before multiplying, so the division is not integer division:
        // 400x300 at width 200 gives round(300*200/400) = 150.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 圆形图片，直径为size
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is drawn on a transparent ARGB_8888 canvas; with SRC_IN the next draw
        // keeps bitmap pixels only inside it, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Cropping to a size x size square first lets the bitmap cover the whole circle without
        // distortion.
        canvas.drawBitmap(cropToSize(bitmap, size), 0, 0, paint);
        return output;
    }

    /**
     * 圆形图片，大小与占位图片resId相同，用来替换它
     */
    public static Bitmap toCircleBitmap(Context context, Bitmap bitmap, int resId) {
        // The placeholder's intrinsic width becomes the diameter, so the result matches the
        // placeholder in pixels.
        return toRoundBitmap(bitmap, context.getResources().getDrawable(resId).getIntrinsicWidth());
    }

    /**
     * 圆角图片
     *
     * @param radius 圆角半径（像素）
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Uses the same masking as toRoundBitmap, but at the bitmap's own size, so there is no
        // crop or scaling.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 同toRoundedBitmap
     */
    public static Bitmap toRoundedCornerBitmap(Bitmap bitmap, int radius) {
        return toRoundedBitmap(bitmap, radius);
    }
}
