package com.b.a;

import android.content.Context;

/**
 * Stand-in for an analytics agent called under an obfuscated name: b(Context) when a screen
 * resumes, a(Context) when it pauses. Nothing is collected or sent.
 */
public class b_2 {

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }
}
