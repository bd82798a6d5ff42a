package com.easemob.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Stand-in for the EaseMob SDK's HanziToPinyin: splits a text into tokens, a run of other
 * characters being one token and each Chinese character another. The target of a Chinese
 * character's token is the first letter of its pinyin (the callers use only that letter), found
 * from its place in GB2312, whose first-level characters are sorted by pinyin; a character outside
 * that level keeps itself as target.
 */
public class HanziToPinyin {

    /** GB2312 area-position codes where each initial's characters begin; the last one ends Z. */
    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249,
            5590};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private static final HanziToPinyin instance = new HanziToPinyin();

    public static class Token {
        public String source;
        public String target;

        public Token(String source, String target) {
            this.source = source;
            this.target = target;
        }
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String initial = initialOf(c);
            if (initial == null) {
                other.append(c);
                continue;
            }
            if (other.length() > 0) {
                tokens.add(new Token(other.toString(), other.toString()));
                other.setLength(0);
            }
            tokens.add(new Token(String.valueOf(c), initial));
        }
        if (other.length() > 0) {
            tokens.add(new Token(other.toString(), other.toString()));
        }
        return tokens;
    }

    /** The pinyin initial of a first-level GB2312 character, else null. */
    private static String initialOf(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        if (bytes.length != 2) {
            return null;
        }
        int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        for (int i = 0; i < INITIALS.length(); i++) {
            if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                return String.valueOf(INITIALS.charAt(i));
            }
        }
        return null;
    }
}
