/*
 * Asks TelephonyManager for the SIM state and treats only SIM_STATE_READY as usable; absent,
 * locked or unknown states give false.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡状态
 */
public class SimUtil {

    /**
     * SIM卡是否已插入并可用
     */
    public static boolean isSimCardReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
