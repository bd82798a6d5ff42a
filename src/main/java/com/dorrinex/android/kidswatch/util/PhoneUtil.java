/*
 * Builds an ACTION_CALL intent whose tel: URI is the number with the prefix added; it starts a
 * call directly instead of opening the dialler.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Intent;
import android.net.Uri;

/**
 * 电话相关
 */
public class PhoneUtil {

    /**
     * 直接拨打电话的Intent，需要CALL_PHONE权限
     */
    public static Intent createCallIntent(String phoneNumber) {
        return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
    }
}
