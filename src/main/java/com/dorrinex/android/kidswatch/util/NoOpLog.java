/*
 * Every method ignores its arguments, writes nothing and has no side effects, so callers can only
 * see the constant result.
 */
package com.dorrinex.android.kidswatch.util;

/**
 * 日志占位：不输出，所有方法均返回 -1
 */
public class NoOpLog {

    public static int checkPermission(String perm, String packageName) {
        return -1;
    }

    public static int checkOp(String permName, String pkg) {
        return -1;
    }

    public static int log(String tag, String msg) {
        return -1;
    }

    public static int checkUid(String permName, String pkg) {
        return -1;
    }
}
