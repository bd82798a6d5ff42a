/*
 * Draws tab decorations under a row of child views: a colored selection indicator along the bottom
 * of the selected child, a full-width bottom border, and short vertical dividers between
 * neighbors. The owning layout reports page scrolling through onViewPagerPageChanged, which stores
 * the position and offset and invalidates; onDraw then slides and color-blends the indicator
 * between the current and next child. Colors come from a custom TabColorizer when one is set,
 * otherwise from an internal default that cycles through color arrays.
 */
package com.dorrinex.android.kidswatch.logintab.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A custom {@link LinearLayout} that draws a selection indicator, a bottom border and
 * dividers between its tab children.
 */
class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int bottomBorderColor;

    private final int selectedIndicatorThickness;
    private final Paint indicatorPaint;

    private final float dividerHeight;
    private final Paint dividerPaint;

    /**
     * Index of the child the indicator sits on, and the fraction (0 to 1) of the way toward the
     * next child; both are set only by onViewPagerPageChanged.
     */
    private int selectedPosition;
    private float positionOffset;

    private SlidingTabLayout.TabColorizer customColorizer;
    private final DefaultTabColorizer defaultColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; clearing that flag lets these decorations be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        // With reference resolution on, data holds the resolved foreground color, which is reused
        // with reduced alpha for the border and dividers.
        final int themeForegroundColor = outValue.data;

        final int themeForegroundBottomBorderColor =
                withAlpha(themeForegroundColor, (byte) 0x26);

        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setIndicatorColors(0xFF33B5E5);
        defaultColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte) 0x20));

        // Pixel sizes are truncated: at density 1.5 the border is 3px and the indicator 12px.
        bottomBorderThickness = (int) (2 * density);
        bottomBorderColor = themeForegroundBottomBorderColor;
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        selectedIndicatorThickness = (int) (8 * density);
        indicatorPaint = new Paint();

        dividerHeight = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // With a height of 48px, the 0.5 fraction gives a 24px divider; dividerTop below is then
        // (48 - 24) / 2 = 12, centering it vertically.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        // A custom colorizer wins whenever it is set, so the default colors only show after the
        // color setters above null it.
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;
        if (childCount > 0) {
            // selectedPosition must be a valid child index here, since getChildAt returns null
            // otherwise.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolation applies only mid-swipe and only when a next child exists; the last tab
            // keeps the plain indicator.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The offset weights the next tab's color: at 0.25, a red channel of 200 on
                    // the next tab and 0 on the current gives 50.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Example at offset 0.25 with the current tab spanning 0..100 and the next
                // 100..220: left is 25, right is 0.25*220 + 0.75*100 = 130.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The indicator fills the bottom selectedIndicatorThickness pixels; the border drawn
            // after it paints over its lowest rows.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, indicatorPaint);
        }

        // Draw the bottom border
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Draw the dividers
        final int dividerTop = (height - dividerHeightPx) / 2;
        // One divider sits at the right edge of each child except the last; with zero or one child
        // the loop does not run.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), dividerTop, child.getRight(),
                    dividerTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Alpha is not blended; Color.rgb makes the result fully opaque.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Holds plain color arrays and cycles through them by position; the arrays are stored as
     * passed, not copied.
     */
    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {

        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Wraps around: with 3 colors, position 4 uses index 1; an empty array makes the
            // modulo throw ArithmeticException.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
