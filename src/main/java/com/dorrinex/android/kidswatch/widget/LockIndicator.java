/*
 * A small view that draws nine dots in a 3x3 grid. A dot is filled in the highlight colour when
 * its digit appears in the current path string and is outlined in grey otherwise; setPath replaces
 * the string and redraws.
 */
package com.dorrinex.android.kidswatch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的缩略图：3×3 个小圆点，手势经过的点点亮
 */
public class LockIndicator extends View {

    private static final int NORMAL_COLOR = 0xFFCCCCCC;
    private static final int LIT_COLOR = 0xFF33B5E5;

    // 当前显示的手势，字符与GestureLockView的点序号（1-9）一致
    private String path = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Used for wrap_content: a cell of 12dp per dot.
    private final int defaultSize;

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Three 12dp cells: at density 3 that is 108 px, which resolveSize uses unless the parent
        // fixes or limits the size.
        defaultSize = (int) (3 * 12 * density);
        // This 1dp stroke is used for the outlines of unlit dots.
        paint.setStrokeWidth(density);
    }

    /**
     * 点亮path中的点，""全部熄灭
     */
    public void setPath(String path) {
        this.path = path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Taking a quarter of the smaller cell side keeps the dots round in a non-square view: a
        // 108 px square gives 36 px cells, radius 9 and centres at 18, 54 and 90.
        float radius = Math.min(cellWidth, cellHeight) / 4;
        for (int i = 0; i < 9; i++) {
            // Only presence is checked, so the order of the path and any repeats in it do not
            // change the picture.
            boolean lit = path.indexOf(String.valueOf(i + 1)) >= 0;
            paint.setColor(lit ? LIT_COLOR : NORMAL_COLOR);
            paint.setStyle(lit ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight, radius, paint);
        }
    }
}
