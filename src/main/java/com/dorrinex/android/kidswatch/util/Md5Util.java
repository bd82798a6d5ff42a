/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.dorrinex.android.kidswatch.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String plaintText) {
        // Null or empty input gives an empty string; a missing algorithm or encoding gives null.
        if (TextUtils.isEmpty(plaintText)){
            return "";
        }

        String digested = null;
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(plaintText.getBytes("UTF-8"));
            byte[] hashData = md5.digest();

            StringBuilder sb = new StringBuilder(hashData.length * 2);
            for (byte aByte : hashData) {
                // Masking turns a signed byte such as -1 into 255 ("ff"); values below 16 get a
                // leading zero, so 10 becomes "0a".
                int halfbyte = (aByte & 0xff);
                if (halfbyte < 0x10) sb.append("0");
                sb.append(Integer.toHexString(halfbyte));
            }
            digested = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return digested;
    }
}
