/*
 * Small helpers for converting dp to pixels and for checking or normalising phone numbers.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    public static int dpToPx(Context c, int dp) {
        float density = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 11 dp at density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dp * density + 0.5f);
    }

    public static boolean isValidPhone(String phone) {
        if (phone == null || phone.length() == 0) {
            return false;
        }
        return phone.matches("\\d{11}");
    }

    public static boolean isValidChinaPhone(String phone) {
        if (!isValidPhone(phone)) {
            return false;
        }

        // Beyond being 11 digits, the number must start with 1.
        Pattern p = Pattern.compile("^((1[0-9]))\\d{9}$"); // 验证手机号
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static String stripCountryCode(String raw) {
        if (raw == null) {
            return null;
        }
        String str = raw;
        if (str.startsWith("+86")) {
            str = str.substring(3);
        }
        // Checked after the +86 strip, so "+86" and then "86" both come off: "+8686123" becomes
        // "123".
        if (str.startsWith("86")) {
            return str.substring(2);
        }
        return str;
    }
}
