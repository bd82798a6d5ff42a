/*
 * Static toast helpers: a long-duration toast for text or for a resource id, plus one shared
 * throttle that callers check before showing.
 */
package com.dorrinex.android.kidswatch.ui.activity.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static long lastToastTime;

	/**
	 * 判断是否可以弹吐司
	 * 
	 * @interval 800毫秒
	 * @return boolean
	 */
	public static boolean isRapidRepeat() {
		final long current = System.currentTimeMillis();
		final long elapsedTime = current - lastToastTime;
		// A call within 800 ms of the last accepted one returns true and keeps the old timestamp.
		// For example, after a call accepted at 1000, a call at 1500 is rejected and one at 1800
		// is accepted. A zero or negative gap is also accepted.
		if (0 < elapsedTime && elapsedTime < 800) {
			return true;
		} else {
			lastToastTime = current;
			return false;
		}
	}

	/**
	 * 显示toast
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
