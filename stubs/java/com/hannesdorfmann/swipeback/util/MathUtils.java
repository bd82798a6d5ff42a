package com.hannesdorfmann.swipeback.util;

/**
 * Stand-in for the SwipeBack library's MathUtils:
 * mapPoint(value, fromLow, fromHigh, toLow, toHigh) maps a value from one range onto another, kept
 * within the target range.
 */
public class MathUtils {

    public static float mapPoint(float value, float fromLow, float fromHigh, float toLow, float toHigh) {
        float mapped = toLow + (value - fromLow) * (toHigh - toLow) / (fromHigh - fromLow);
        return Math.max(Math.min(toLow, toHigh), Math.min(Math.max(toLow, toHigh), mapped));
    }
}
