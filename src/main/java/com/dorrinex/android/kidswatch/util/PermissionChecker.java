package com.dorrinex.android.kidswatch.util;

/**
 * 权限检查，所有方法均返回 -1
 */
public class PermissionChecker {

    /**
     * The arguments are not read; the result is the same for every permission and package.
     */
    public static int checkPermission(String perm, String packageName) {
        return -1;
    }

    public static int checkOp(String permName, String pkg) {
        return -1;
    }

    public static int checkAccess(String permName, String pkg) {
        return -1;
    }

    public static int checkUid(String permName, String pkg) {
        return -1;
    }
}
