/*
 * Shows a short toast whenever a received broadcast finds neither the mobile network nor Wi-Fi
 * connected, checking each through ConnectivityManager.
 */
package com.dorrinex.android.kidswatch.msadd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileNetworkInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo wifiInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 设备可能没有某种网络（如仅wifi的平板），此时对应信息为null
        boolean mobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
        boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();

        // One connected network is enough to stay silent; the toast appears only when both checks
        // are false, including when both networks are absent.
        if (!mobileConnected && !wifiConnected) {
            Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

}
