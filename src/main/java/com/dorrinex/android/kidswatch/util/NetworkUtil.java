/*
 * Reports whether Wi-Fi in particular is connected, using ConnectivityManager's NetworkInfo for
 * TYPE_WIFI. Mobile data or any other network counts as not connected. Calling it requires the
 * ACCESS_NETWORK_STATE permission.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * NetworkUtil
 * 判断WiFi网络是否已连接
 */

public class NetworkUtil {
    public static boolean isWifiConnected(Context context) {
        // Returns true only when a Wi-Fi NetworkInfo exists and is connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != wifiNetworkInfo && wifiNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
