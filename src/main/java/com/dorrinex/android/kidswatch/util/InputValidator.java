package com.dorrinex.android.kidswatch.util;

/**
 * Checks on text typed into the models' name and password fields.
 */
public class InputValidator {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * A name may hold letters (Chinese characters included), digits and underscores only.
     */
    public static boolean isValidName(String name) {
        return name.matches("[\\p{L}\\p{N}_]+");
    }
}
