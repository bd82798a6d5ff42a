package com.hannesdorfmann.swipeback.c;

/**
 * Stand-in for the SwipeBack library's helper under the obfuscated name a_2:
 * a(value, fromLow, fromHigh, toLow, toHigh) maps a value from one range onto another, kept
 * within the target range.
 */
public class a_2 {

    public static float a(float value, float fromLow, float fromHigh, float toLow, float toHigh) {
        float mapped = toLow + (value - fromLow) * (toHigh - toLow) / (fromHigh - fromLow);
        return Math.max(Math.min(toLow, toHigh), Math.min(Math.max(toLow, toHigh), mapped));
    }
}
