package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * NetworkUtil
 * 判断是否存在WiFi网络信息
 */

public class NetworkUtil {
    public static boolean isWifiConnected(Context context) {
        // Returns true whenever a Wi-Fi NetworkInfo exists; its connection state is not checked.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != wifiNetworkInfo) {
            return true;
        } else {
            return false;
        }
    }
}
